/*
 * Room calls these two static methods to save EntityOperation.Data as one TEXT column of JSON and
 * read it back, using GsonUtil's shared Gson instance in both directions.
 */
package company.km.syncdji.android.data_access_layer;

import androidx.room.TypeConverter;

/**
 * Stores EntityOperation.Data as JSON text; null stays null both ways.
 */
public class OperationDataTypeConverter {
    @TypeConverter
    public static String operationDataToString(EntityOperationData data) {
        return data == null ? null : GsonUtil.toJson(data, EntityOperationData.class);
    }

    @TypeConverter
    public static EntityOperationData stringToOperationData(String json) {
        return json == null ? null : GsonUtil.fromJson(json, EntityOperationData.class);
    }
}
