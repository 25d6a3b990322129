/*
 * Entry point that only constructs a SettingsMigratorFrame.
 */
package com.peltalor.migration.jtrader;

public class SettingsMigrator
{
    public static void main(String[] args)
    {
        new SettingsMigratorFrame();
    }

}
