package nl.jalnedex.core.api.service;

/**
 * In-app purchases on the backend host. It declares no calls: the event app makes them through
 * its own EventInAppService.
 */
public interface InAppService {
}
