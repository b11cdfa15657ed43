package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class BitmapUtils {

    /**
     * A copy of the bitmap with rounded corners; null in, null out.
     */
    public static Bitmap roundCorners(Bitmap source, int radiusPx) {
        if (source == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radiusPx, radiusPx, paint);
        return out;
    }

    /**
     * The bitmap scaled to the given size; null when there is no bitmap or the size is empty.
     */
    public static Bitmap scaleBitmap(Bitmap source, int widthPx, int heightPx) {
        if (source == null || widthPx <= 0 || heightPx <= 0) {
            return null;
        }
        return Bitmap.createScaledBitmap(source, widthPx, heightPx, true);
    }
}
