package app.filter;

import kotlin.ranges.RangesKt;

import shape.ClassifierOptions;

import app.segmentation.ImageClassificationResult;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.ArrayBlockingQueue;

import org.tensorflow.lite.Interpreter;

/**
 * Wrapper for the underlying TFLite model handling an abstract image classification task.
 */
public final class ImageClassifier {
  public static final ClassifierOptions defaultOptions = new ClassifierOptions();

  /**
   * Builds two interpreters that share the model, each with processors / 2 threads clamped to 1–4.
   * 8 cores give 4 each, 2 cores give 1, and 12 cores still give 4.
   */
  public ImageClassifier(MappedByteBuffer model) {
    final var pool = new ArrayBlockingQueue<Interpreter>(POOL_SIZE);
    final int threadsPerInterpreter = RangesKt.coerceIn(Runtime.getRuntime().availableProcessors() / POOL_SIZE, 1, 4);
    for (int i = 0; i < POOL_SIZE; i++) {
      pool.add(new Interpreter(model, new Interpreter.Options().setNumThreads(threadsPerInterpreter)));
    }
    interpreterPool = pool;
  }

  /**
   * Classifies the given image using the model.
   *
   * @param bitmap the image; it is scaled to 256x256 first.
   * @return the class index of each pixel of the scaled image.
   */
  public ImageClassificationResult classify(Bitmap bitmap) throws InterruptedException {
    final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 256, 256, true);

    int[] input = new int[256 * 256];
    scaled.getPixels(input, 0, 256, 0, 0, 256, 256);
    // createScaledBitmap can return the input itself when it is already 256×256, and the caller's
    // bitmap must not be recycled.
    if (scaled != bitmap) {
      scaled.recycle();
    }

    // Interleaved RGB in the range 0–1, with alpha dropped. 0xFF8040C0 becomes 0.502, 0.251,
    // 0.753.
    float[] floatArr = new float[256 * 256 * 3];
    for (int i = 0; i < input.length; i++) {
      final int inPix = input[i];
      floatArr[i * 3 + 0] = ((inPix >> 16) & 0xff) / 255f;
      floatArr[i * 3 + 1] = ((inPix >> 8) & 0xff) / 255f;
      floatArr[i * 3 + 2] = (inPix & 0xff) / 255f;
    }

    // Four bytes per float, in native order for the interpreter.
    ByteBuffer inputBuffer = ByteBuffer.allocateDirect(floatArr.length * 4)
            .order(ByteOrder.nativeOrder());
    inputBuffer.asFloatBuffer().put(floatArr);

    // Six float scores per pixel.
    ByteBuffer outputBuffer = ByteBuffer.allocateDirect(256 * 256 * 6 * 4)
            .order(ByteOrder.nativeOrder());

    final var interpreterPool = this.interpreterPool;
    // Blocks until an interpreter is free. Returning it in finally keeps the pool full even when
    // run throws.
    final var interpreter = interpreterPool.take();
    try {
      interpreter.run(inputBuffer, outputBuffer);
    } finally {
      interpreterPool.put(interpreter);
    }

    ((Buffer) outputBuffer).rewind();
    float[] outputFloats = new float[256 * 256 * 6];
    // The float view starts at the buffer's position, which the rewind above reset to 0.
    outputBuffer.asFloatBuffer().get(outputFloats);
    byte[] classes = new byte[65536];
    // Each pixel takes the highest-scoring of the six classes, and ties go to the lower index.
    for (int i = 0; i < 65536; i++) {
      int maxChannel = 0;
      for (int j = 1; j < 6; j++) {
        if (outputFloats[i * 6 + j] > outputFloats[i * 6 + maxChannel]) {
          maxChannel = j;
        }
      }
      classes[i] = (byte) maxChannel;
    }
    return new ImageClassificationResult(classes);
  }

  public final ArrayBlockingQueue<Interpreter> interpreterPool;

  /**
   * The shared classifier, built on first use from the model asset; null when the app has no
   * model or it can't be loaded.
   */
  public static ImageClassifier getInstance(Context context) {
    ImageClassifier instance = sharedInstance;
    if (instance != null) {
      return instance;
    }
    synchronized (ImageClassifier.class) {
      if (sharedInstance == null) {
        // The asset is copied to a file once, so that it can be memory-mapped.
        File file = new File(context.getNoBackupFilesDir(), MODEL_ASSET);
        try {
          if (!file.exists()) {
            try (InputStream in = context.getAssets().open(MODEL_ASSET);
                 FileOutputStream out = new FileOutputStream(file)) {
              in.transferTo(out);
            }
          }
          try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            sharedInstance = new ImageClassifier(raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, raf.length()));
          }
        } catch (IOException | RuntimeException e) {
          file.delete();
          return null;
        }
      }
      return sharedInstance;
    }
  }

  public static final String MODEL_ASSET = "segmentation.tflite";

  /**
   * volatile, so a reading thread sees a fully built instance.
   */
  public static volatile ImageClassifier sharedInstance;

  /**
   * The number of pooled Interpreter instances.
   */
  private static final int POOL_SIZE = 2;
}
