/*
 * Holds the database file name and schema version that each record class inherits.
 */
package za.co.bravilia.db;

public class Refer2EarnData {
    public static final int DB_VERSION=1;
    public static final String DB_NAME = "refer2earnDB.db";
}
