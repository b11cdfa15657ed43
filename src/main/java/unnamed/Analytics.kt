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
    fun reportStatEvent(id: String?) = send(id, null)
    fun onEvent(id: String?, label: String? = null) = send(id, label)
    fun onEventWithLabel(id: String?, label: String?) = send(id, label)
    fun report(id: String?, label: String? = null) = send(id, label)
    fun reportClick(id: String?, label: String? = null) = send(id, label)
    fun reportExpose(id: String?, label: String?) = send(id, label)
    fun reportExposure(id: String?) = send(id, null)
    fun reportShow(id: String?, label: String? = null) = send(id, label)
    fun track(id: String?) = send(id, null)
    fun trackEvent(id: String?, label: String? = null) = send(id, label)
    fun trackClick(id: String?) = send(id, null)
    fun trackView(id: String?) = send(id, null)
    fun trackShow(id: String?) = send(id, null)
    fun trackExpose(id: String?) = send(id, null)
    fun trackDismiss(id: String?) = send(id, null)
    fun showEvent(id: String?) = send(id, null)
    fun clickEvent(id: String?) = send(id, null)
    fun dismissEvent(id: String?) = send(id, null)

    /** Sends an id/label pair only the first time in this process. */
    @Synchronized
    fun reportOnce(id: String?, label: String?) {
        if (reportedOnce.add("$id|$label")) send(id, label)
    }

    /** An H5 activity event: the activity entry id, with the other fields as the label. */
    fun uploadActivityLog(actEntryId: String?, actType: String?, materialId: String?, type: String?, actId: String?, extra: String?) =
        send(actEntryId, listOf(actType, materialId, type, actId, extra).joinToString(",") { it ?: "" })
}
