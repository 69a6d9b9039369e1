package com.dornevik.eventapp.api.models;

public class FollowStatusResponse {
    public boolean FacebookEnabled;
    public boolean TwitterEnabled;
}
