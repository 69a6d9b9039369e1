package com.dornevik.eventapp.api.models;

public class CanConnectBibModel {
    public boolean IsOk;
    public boolean AreBibsAvailable;
    public boolean FacebookShareEnabled;
    public boolean TwitterShareEnabled;
}
