/*
 * Turns DPDrama objects from the SDK into the app's DramaInfo, tagging each with source "csj", and
 * formats counts for display in units of 万 (ten thousand) above 9999.
 */
package unnamed;

import com.bytedance.sdk.dp.DPDrama;
import com.melnodex.business.dramacontent.common.bean.DramaInfo;

import java.util.ArrayList;
import java.util.List;

public class DramaConverter {

    public static List<DramaInfo> convertList(List<? extends DPDrama> originList) {
        // A null list yields null, but null elements are skipped, so the result can be shorter
        // than the input.
        if (originList == null) {
            return null;
        }
        List<DramaInfo> list = new ArrayList<>();
        for (DPDrama item : originList) {
            DramaInfo dramaInfo = convertDrama(item);
            if (dramaInfo != null) {
                list.add(dramaInfo);
            }
        }
        return list;
    }

    private static DramaInfo convertDrama(DPDrama dpDrama) {
        if (dpDrama == null) {
            return null;
        }
        DramaInfo dramaInfo = new DramaInfo();
        dramaInfo.setSourceFrom("csj");
        dramaInfo.setId(String.valueOf(dpDrama.id));
        dramaInfo.setTitle(dpDrama.title);
        dramaInfo.setCoverImage(dpDrama.coverImage);
        dramaInfo.setStatus(dpDrama.status);
        dramaInfo.setTotal(dpDrama.total);
        dramaInfo.setType(dpDrama.type);
        dramaInfo.setDesc(dpDrama.desc);

        return dramaInfo;
    }

    public static String formatCount(long count) {
        if (count <= 9999) {
            return String.valueOf(count);
        } else {
            // E.g. 12345 becomes 1.2345 and prints as "1.2万", and 10000 prints "1.0万";
            // String.format uses the default locale.
            double d = count * 1.0 / 10000;
            return String.format("%.1f", d) + "万";
        }
    }
}
