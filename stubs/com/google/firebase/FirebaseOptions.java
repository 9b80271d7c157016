// Stand-in for Firebase core (FirebaseApp), which no registry here serves.
package com.google.firebase;

public final class FirebaseOptions {
    private final String projectId;
    private final String databaseUrl;

    FirebaseOptions(String projectId, String databaseUrl) {
        this.projectId = projectId;
        this.databaseUrl = databaseUrl;
    }

    public String getProjectId() { return projectId; }

    public String getDatabaseUrl() { return databaseUrl; }
}
