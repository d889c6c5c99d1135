package com.nordelin.app.models.enums;

/**
 * A spinner entry: its label and value. The id is the entry's 1-based position.
 */
public class DriveTypeItem {

    int id;

    String name;

    DriveType driveType;

    public DriveTypeItem(int id, String name, DriveType driveType) {
        this.id = id;
        this.name = name;
        this.driveType = driveType;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public DriveType getDriveType() {
        return driveType;
    }
}
