/*
 * Gson-serializable backup description where the device fields default to the running device's
 * Build values and creationDate has no default.
 */
package com.norbetix.ecosystem

import android.os.Build
import com.google.gson.annotations.SerializedName

data class BackupMetadata(
    @SerializedName("deviceModel")
    val deviceModel: String = Build.MODEL,

    @SerializedName("androidVersion")
    val androidVersion: String = Build.VERSION.RELEASE,

    @SerializedName("appVersion")
    val appVersion: String = "1.0",

    @SerializedName("creationDate")
    val creationDate: String
)
