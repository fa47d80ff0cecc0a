package cuecodec

import org.json.JSONArray
import org.json.JSONObject

object CueEncoder {
    /**
     * The cues and their duration as the UTF-8 bytes of a JSON object.
     */
    @JvmStatic
    fun encode(cues: List<String>, durationUs: Long): ByteArray =
        JSONObject().put("cues", JSONArray(cues)).put("durationUs", durationUs).toString().toByteArray()
}
