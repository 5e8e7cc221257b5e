package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h470dp-mdpi")
public class ImageUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void scaleAndSaveFitsScreenWidthAndTurnsByExif() throws Exception {
        // stored 650x440, left half red and right half blue, EXIF says "turn 90° clockwise"
        Bitmap stored = Bitmap.createBitmap(650, 440, Bitmap.Config.ARGB_8888);
        // Filling blue and then painting red only inside the left 325 columns gives two halves
        // whose colours stay clearly apart after JPEG compression.
        stored.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(stored);
        canvas.clipRect(0, 0, 325, 440);
        canvas.drawColor(Color.RED);
        File src = tmp.newFile("src.jpg");
        FileOutputStream out = new FileOutputStream(src);
        stored.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        ExifInterface exif = new ExifInterface(src.getPath());
        // The tag is written after the pixels are compressed; saveAttributes rewrites the file so
        // that it carries both.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        File dest = new File(tmp.getRoot(), "dest.jpg");

        assertTrue(ImageUtil.scaleAndSave(src.getPath(), dest.getPath()));

        // upright 440x650 is larger than the 320x470 screen: scaled to width 320, height 650*320/440
        Bitmap saved = BitmapFactory.decodeFile(dest.getPath());
        assertEquals(320, saved.getWidth());
        // 650*320 = 208000, and 208000/440 = 472.7, which the saved height rounds down to 472.
        assertEquals(472, saved.getHeight());
        // the stored left half is now on top
        assertEquals(Color.RED, nearest(saved.getPixel(160, 60)));
        // Both samples sit far from the seam near y 236, where JPEG blurs red into blue, and
        // nearest() absorbs small colour shifts.
        assertEquals(Color.BLUE, nearest(saved.getPixel(160, 410)));
    }

    @Test
    public void squarePhotoIsSampledDownToTheScreen() throws Exception {
        // A blank 640 by 640 bitmap; only its size matters to the sampling.
        Bitmap square = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
        File src = tmp.newFile("square.jpg");
        FileOutputStream out = new FileOutputStream(src);
        square.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        File dest = new File(tmp.getRoot(), "shown.jpg");

        // The return value is not checked; only the width of the written file is.
        ImageUtil.saveDisplaySizedImage(src.getPath(), dest.getPath());

        // sampled by the 320 px screen width
        assertEquals(320, BitmapFactory.decodeFile(dest.getPath()).getWidth());
    }

    @Test
    public void uriWithoutCursorOrRowGivesNoPath() {
        Robolectric.setupContentProvider(AlbumLoaderTest.MediaProvider.class, "media");
        // The in-memory table is empty, so this query finds no row; the next uri names an
        // authority with no provider, so no cursor comes back; both must give null.
        assertNull(ImageUtil.getPathFromUri(RuntimeEnvironment.getApplication(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        assertNull(ImageUtil.getPathFromUri(RuntimeEnvironment.getApplication(), Uri.parse("content://no.such.provider/images/1")));
    }

    private static int nearest(int c) {
        // Snaps a decoded JPEG colour to pure red or pure blue by its stronger channel, so the
        // exact assertEquals above holds despite compression error.
        return Color.red(c) > Color.blue(c) ? Color.RED : Color.BLUE;
    }
}
