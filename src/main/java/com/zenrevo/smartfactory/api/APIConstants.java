/*
 * Holds shared configuration: sign-in values for the directory service, the base URLs the Retrofit
 * clients are built from, and image settings.
 */
package com.zenrevo.smartfactory.api;

public class APIConstants {
    public static final String AUTHORITY_URL = "https://login.microsoftonline.com/factory-tenant.example";

    //RESOURCE_URI and CLIENT_ID are for Microsoft Graph services
    public static final String RESOURCE_URI =  "00000002-0000-0000-c000-000000000000";
    public static final String CLIENT_ID =  "YOUR_CLIENT_ID";
    public static final String REDIRECT_URI = "https://TodoListClient";

    public static String TENANT_ID = "YOUR_TENANT_ID";
    /**
     * These base URLs are mutable statics, but each client copies its URL only when it first
     * builds its Retrofit instance.
     */
    public static String BASEURL = "https://prod-server.example";
    public static String SOTBASEURL = "https://obs-server.example";
    public static String MSGRAPH_BASEURL = "https://graph.windows.net";
    public static String UPLOAD_BASEURL = "https://upload-service.example";
    public static String BLOB_BASEURL = "https://blob-store.example/smartfactory/";


     public static int IMAGE_WIDTH = 800;

    //Image quality

    public static int IMAGE_QUALITY = 33;



}
