/*
 * Kinds of data source AudioPlayer records; its setDataSource overloads set FILE_DESCRIPTOR or
 * PATH_OR_URL.
 */
package com.mivorio.dev86290.app230693;

public enum DataSourceType {
    NONE,
    FILE_DESCRIPTOR,
    PATH_OR_URL,
    CONTENT_URI;
}
