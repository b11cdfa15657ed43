/*
 * Posts a ReportData to the error-log URL as a map keyed by its field names, dropping the response
 * and any failure.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class ReportSender {

    /**
     * data must not be null, and its null fields go into the map as null values.
     */
    public static void sendReport(ReportData data) {
        Map<String, String> map = new HashMap<>();
        map.put("code", data.code);
        map.put("message", data.message);
        map.put("type", data.type);
        map.put("content", data.content);
        map.put("subtype", data.subtype);

        HttpClient.post(ApiUrls.errorLogUrl, map, new RequestCallback() {
            @Override
            public void onSuccess(String response) {}

            @Override
            public void onFailure(String message) {}
        });
    }
}
