/*
 * Turns each cache entry's source image into a JPEG thumbnail of thumbWidth by thumbHeight by
 * scaling the image to cover the box and trimming the overflow evenly from both sides. The scan,
 * entry and worker-stop hooks do nothing and the version is fixed at 0, so subclasses supply the
 * size, the entry creation and the collection of existing keys.
 */
package app.thumb.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class BitmapThumbnailCache extends ThumbnailCache {

	/**
	 * JPEG quality from 0 to 100, passed to compress. It is static, so one value applies to every
	 * instance.
	 */
	public static int jpegQuality = 85;

	@Override
	protected void onScanStart(int numCandidate) {
	}
	
	@Override
	protected void onScanFinish(int numCandidate, long saveStartVersion) {
	}
	
	@Override
	protected void onEntryStart(String key, long started) {
	}
	
	@Override
	public long getVersion() {
		return 0;
	}
	
	@Override
	protected void onWorkerStop() {
	}
	
	protected class BitmapThumbEntry extends CacheEntry {
		
		public BitmapThumbEntry(String key, File file, String relativePath, boolean thumbnail) {
			super(key, file, relativePath);
		}

		@Override
		protected void generate() {
			// An entry with no source path is marked done so that the worker drops it instead of
			// queueing it for a retry.
			if (relativePath == null) {
				done = true;
				failCount += 1;
				return;
			}
		
			Bitmap bitmap = null;
			Bitmap thumb = null;
			Bitmap clipped = null;
			try {
				// cachePath is joined to relativePath with no separator added between them.
				String path =cachePath+ relativePath;

				File file = new File(path);
				if(!file.exists()) {
					failCount += 1;
					return;
				}
				BitmapFactory.Options opts = new BitmapFactory.Options();
				bitmap = BitmapFactory.decodeFile(path, opts);
				
				if (bitmap == null) {
					failCount += 1;
					return;
				}
				// This is the width at thumbHeight that keeps the aspect ratio. For example, a
				// 400x300 source for a 100x100 box gives 400*100/300 = 133. That is at least 100,
				// so the image is scaled to 133x100 and trimmed in width.
				int scaledWidth = opts.outWidth * thumbHeight/opts.outHeight;
				if (scaledWidth >= thumbWidth) {
					thumb = Bitmap.createScaledBitmap(bitmap,  scaledWidth,  thumbHeight, true);	// crops width
					// clip out rectangle at center of width
					int margin = (thumb.getWidth()-thumbWidth) / 2;
					Rect rect = new Rect(margin, 0, margin+thumbWidth, thumbHeight);
					clipped = Bitmap.createBitmap(rect.right-rect.left, rect.bottom-rect.top, thumb.getConfig());
					Canvas canvas = new Canvas(clipped);
					// Drawing at negative offsets moves the crop rectangle onto the new bitmap's
					// origin.
					canvas.drawBitmap(thumb, -rect.left, -rect.top,  null);
				}
				else {
					// Taller sources land here. A 300x400 source for 100x100 gives a width of only
					// 75, so the height becomes 400*100/300 = 133 and 16 rows are trimmed from the
					// top and the bottom.
					int scaledHeight = opts.outHeight*thumbWidth/opts.outWidth;
					thumb = Bitmap.createScaledBitmap(bitmap,  thumbWidth,  scaledHeight, true);	// crops height
					int margin = (thumb.getHeight() - thumbHeight) / 2;
					Rect rect = new Rect(0,  margin, thumbWidth, margin+thumbHeight);
					clipped = Bitmap.createBitmap(rect.right-rect.left, rect.bottom-rect.top, thumb.getConfig());
					Canvas canvas = new Canvas(clipped);
					canvas.drawBitmap(thumb, -rect.left, -rect.top,  null);
				}
		
				try {
					this.file.getParentFile().mkdirs();
					this.file.createNewFile();
					FileOutputStream out = new FileOutputStream(this.file);
					clipped.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out);
					out.close();
					// done is set only after the JPEG has been written and the stream closed.
					done = true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					System.err.println("error while creating " + this.file.getAbsolutePath() + " file");
					e.printStackTrace();
				}
			}
			catch (java.lang.OutOfMemoryError e) {
				// Catching the out-of-memory error keeps the worker thread alive. The entry stays
				// undone.
				e.printStackTrace();
			}
			if (bitmap != null) {
				bitmap.recycle();
			}
			if (thumb != null) {
				thumb.recycle();
			}
			if (clipped != null) {
				clipped.recycle();
			}
			// The worker tests done before failCount, so this increment only counts against
			// entries that were not written.
			System.gc();	
			failCount += 1;
		}
	}

}
