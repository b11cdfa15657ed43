package unnamed

import com.xm.xmlog.XMLogAgent

/**
 * Stat events (an id and an optional label) reported through the XM log SDK. The names are the
 * ones the screens use for clicks, exposures, dialog shows and dismissals.
 */
object Analytics {
    private val reportedOnce = HashSet<String>()

    private fun send(id: String?, label: String?) {
        if (id.isNullOrEmpty()) return
        XMLogAgent.onEvent(id, label ?: "")
    }

    @JvmStatic
    fun reportEvent(id: String?, label: String? = null) = send(id, label)
    fun onEvent(id: String?, label: String? = null) = send(id, label)
    fun reportClick(id: String?, label: String? = null) = send(id, label)
    fun reportExpose(id: String?, label: String?) = send(id, label)
    fun reportShow(id: String?, label: String? = null) = send(id, label)
    fun trackEvent(id: String?, label: String? = null) = send(id, label)
    fun trackClick(id: String?) = send(id, null)
    fun trackView(id: String?) = send(id, null)
    fun trackShow(id: String?) = send(id, null)
    fun trackExpose(id: String?) = send(id, null)
    fun trackDismiss(id: String?) = send(id, null)

    /** Sends an id/label pair only the first time in this process. */
    @Synchronized
    fun reportOnce(id: String?, label: String?) {
        if (reportedOnce.add("$id|$label")) send(id, label)
    }

    /** An H5 activity event: the activity entry id, with the other fields as the label. */
    fun uploadActivityLog(actEntryId: String?, actType: String?, materialId: String?, type: String?, actId: String?, extra: String?) =
        send(actEntryId, listOf(actType, materialId, type, actId, extra).joinToString(",") { it ?: "" })
}
