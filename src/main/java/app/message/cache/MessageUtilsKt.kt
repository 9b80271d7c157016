/*
 * Extension helpers on MessageEntity. They classify a message by its type code and store a file
 * URI list in backupString1. setFileUris writes the list as a JSON object, and getFileUris reads
 * it back, falling back to a comma-separated string.
 */
package app.message.cache

import android.net.Uri
import org.json.JSONArray
import org.json.JSONObject

/**
 * Checks the last decimal digit: 13 and 23 give true, 31 gives false.
 */
fun MessageEntity.isFileType(): Boolean =
    type % 10 == 3

private fun <T> JSONArray.toList(transform: (String) -> T): List<T> = (0 until length()).map { transform(getString(it)) }

fun MessageEntity.getFileUris(): List<Uri>{
    if(backupString1.isEmpty())
        return  emptyList()
    try {
        val fileUrisJsonObject =
            JSONObject(backupString1)
        val fileUris = fileUrisJsonObject.optJSONArray("fileUris")
        fileUris?.run {

            return  toList { Uri.parse(it) }


        }
        return emptyList()
    }catch (ex:Exception){
        ex.printStackTrace()
        // 按逗号分隔的格式解析
        try {
            val servedSeparatedUris =HashSet<String>()
            // Repeated entries are kept once: "a,b,a" yields a and b.
            return backupString1.split(",").mapNotNull {
                try {
                    if (servedSeparatedUris.add(it))Uri.parse(it)else null
                }catch (ex:Exception){
                    null
                }

            }
        }catch (ex:Exception){
            return emptyList()
        }
    }
}

fun MessageEntity.setFileUris(fileUris:ArrayList<*>){
    this.backupString1 =JSONObject().apply {
        put("fileUris",JSONArray().apply {
            fileUris.forEach {
                put(it as Any)
            }

        })
    }.toString()
}
