/*
 * Room calls these converters when it writes and reads the Data column of blobs. GsonUtil
 * serializes the value, with BlobData given as the explicit type in both directions.
 */
package company.km.syncdji.android.data_access_layer;

import androidx.room.TypeConverter;

import company.km.syncdji.android.dji_service.blobs.BlobData;

/**
 * Stores EntityBlob.Data as JSON text; null stays null both ways.
 */
public class BlobDataTypeConverter {
    @TypeConverter
    public static String blobDataToString(BlobData data) {
        return data == null ? null : GsonUtil.toJson(data, BlobData.class);
    }

    @TypeConverter
    public static BlobData stringToBlobData(String json) {
        return json == null ? null : GsonUtil.fromJson(json, BlobData.class);
    }
}
