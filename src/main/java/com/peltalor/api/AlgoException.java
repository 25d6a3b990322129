/*
 * Carries, alongside the exception message, a separate detail message, a file name and a URL
 * location. Each is stored as given and returned unchanged.
 */
package com.peltalor.api;

import java.net.URL;

public class AlgoException extends Exception
{

    private String detailMessage;
    private String fileName;
    private URL location;

    public AlgoException(String string, String detailMessage, String fileName, URL location)
    {
        super(string);
        this.detailMessage = detailMessage;
        this.fileName = fileName;
        this.location = location;
    }

    public String getDetailMessage()
    {
        return detailMessage;
    }

    public String getFileName()
    {
        return fileName;
    }

    public URL getLocation()
    {
        return location;
    }
}
