/*
 * Downloads an image a web page requested, screens it, and returns the original bytes, a
 * re-encoded copy with skin regions painted over, or a placeholder PNG. fetch drives the flow.
 * download replays the page's headers and cookie, decodeSampled makes a bitmap with its longest
 * side at most 512 px, and a 64×64 colour pass decides whether the classifier is worth running.
 * The FilterLevel then chooses between applySkinMask and replacing the whole image. Bitmaps are
 * recycled in finally blocks, so each decode is released on every return path.
 */
package app.filter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import app.segmentation.ImageClassificationResult
import filter.FilterLevel
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

class ImageInterceptor(val context: Context) {

    val memoryCache = ImageCache(24 * 1024 * 1024)

    val executor = Executors.newFixedThreadPool(6)

    val defaultImageLoader = lazy(BrokenImagePlaceholder())

    @Throws(IOException::class, InterruptedException::class)
    fun fetch(
        request: WebResourceRequest,
        urlString: String,
        level: FilterLevel,
        strength: Int,
    ): CachedImage {
        // run yields download's result. A null (a non-2xx status or a declared length over 15 MiB)
        // becomes the placeholder. disconnect runs even when download throws, and that IOException
        // propagates out of fetch.
        val network = run {
            val url = URL(urlString)
            val connection =
                url.openConnection() as HttpURLConnection
            try {
                download(connection, request, urlString)
            } finally {
                connection.disconnect()
            }
        } ?: return defaultResponse()

        val networkBytes = network.bytes

        // SVG is never decoded or classified; it is always replaced.
        if (network.mimeType.contains("svg")) {
            return defaultResponse()
        }

        // Power-of-two sampling caps the longest side at 512, e.g. 3000×2000 is decoded at sample
        // 8, about 375×250. Null means the bytes could not be read as a bitmap.
        val bounds = decodeSampled(512, networkBytes) ?: return defaultResponse()
        try {
            // Images under 48 px on their shorter side pass through unfiltered.
            if (minOf(bounds.width, bounds.height) < 48) return network

            // Recycled straight away unless createScaledBitmap returned bounds itself, which the
            // classifier still needs.
            val classifyBitmap = Bitmap.createScaledBitmap(bounds, 64, 64, true)
            val pixels = IntArray(64 * 64)
            classifyBitmap.getPixels(pixels, 0, 64, 0, 0, 64, 64)
            if (classifyBitmap !== bounds) classifyBitmap.recycle()

            var opaque = 0
            var grayish = 0
            var skinLike = 0
            for (pixel in pixels) {
                // ushr keeps alpha unsigned (0..255). Pixels below half opacity are excluded from
                // every count.
                val alpha = pixel ushr 24
                if (alpha < 128) continue
                opaque++

                val red = pixel shr 16 and 0xFF
                val green = pixel shr 8 and 0xFF
                val blue = pixel and 0xFF
                // The channel spread must be under 16, e.g. (120,128,130) has spread 10 and counts
                // as grayish.
                if (maxOf(red, green, blue) - minOf(red, green, blue) < 16) grayish++

                val luma = 0.299 * red + 0.587 * green + 0.114 * blue
                // Very dark or bright pixels skip the skin test but are already counted as opaque
                // and possibly grayish.
                if (luma < 30 || luma > 245) continue

                // YCbCr chroma box test, e.g. (200,150,120) gives cb≈104.6 and cr≈155.4, so it
                // counts as skin-like.
                val cb = 128 - 0.168736 * red - 0.331264 * green + 0.5 * blue
                val cr = 128 + 0.5 * red - 0.418688 * green - 0.081312 * blue
                if (cb in 77.0..127.0 && cr in 133.0..173.0) skinLike++
            }

            // A fully transparent image is returned unchanged.
            if (opaque == 0) return network

            // The classifier runs if over 90% of opaque pixels are gray or at least 0.5% look like
            // skin. With 4096 opaque pixels, 21 skin-like pixels suffice.
            val hasUsefulContent = grayish > 0.9 * opaque ||
                skinLike >= opaque * 0.005
            if (!hasUsefulContent) return network

            // Without a classifier the placeholder is returned, not the unscreened image.
            val classifier = ImageClassifier.getInstance(context)
                ?: return defaultResponse()
            val probs = classifier.classify(bounds)

            return when (level) {
                FilterLevel.COVER_PEOPLE -> {
                    // Mask values 2 and 3 mark skin regions
                    val isDangerous = probs.mask.any { classValue ->
                        classValue == 2.toByte() ||
                                classValue == 3.toByte()
                    }
                    if (!isDangerous) return network

                    // The mask is painted on a second decode capped at 1024 px, so the output
                    // keeps more resolution than the 512 px classification bitmap.
                    val hiResBitmap = decodeSampled(1024, networkBytes) ?: return defaultResponse()
                    try {
                        applySkinMask(hiResBitmap, probs, network)
                    } finally {
                        hiResBitmap.recycle()
                    }
                }

                FilterLevel.AI_FILTER -> {
                    // Under 1% body skin passes. Otherwise the skin share of skin plus clothes is
                    // compared with a threshold that falls as strength rises. For skin 0.2 and
                    // clothes 0.3 the ratio is 0.4: strength 1 (0.55) passes, while strength 2
                    // (0.35) is replaced. Strength is clamped, so 0 acts as 1 and 9 as 4.
                    if (probs.fraction(SkinType.BODY_SKIN) < 0.01) return network

                    val skinRatio = probs.fraction(SkinType.BODY_SKIN) /
                        (probs.fraction(SkinType.BODY_SKIN) + probs.fraction(SkinType.CLOTHES))
                    val threshold = when (strength.coerceIn(1, 4)) {
                        1 -> 0.55
                        2 -> 0.35
                        3 -> 0.2
                        else -> 0.1
                    }

                    if (skinRatio > threshold) defaultResponse() else network
                }

                else -> network
            }
        } finally {
            // Runs after classify and after any masked copy is encoded, including on the early
            // network returns.
            bounds.recycle()
        }
    }

    /**
     * The placeholder carries a PNG MIME type and no headers.
     */
    fun defaultResponse(): CachedImage {
        val placeholder = defaultImageLoader.value as ByteArray
        return CachedImage("image/png", placeholder, emptyMap())
    }

    /**
     * Every property must be set before responseCode is read, because that read sends the request.
     */
    private fun download(
        connection: HttpURLConnection,
        request: WebResourceRequest,
        urlString: String
    ): CachedImage? {
        connection.apply {
            connectTimeout = 15000
            readTimeout = 20000
            for ((key, value) in request.requestHeaders) {
                setRequestProperty(key, value)
            }
            CookieManager.getInstance().getCookie(urlString)?.let {
                setRequestProperty("Cookie", it)
            }
        }

        val responseCode = connection.responseCode
        if (responseCode !in 200..299) return null

        // contentLengthLong is -1 when the length is unknown, so this check only rejects a
        // declared oversize. The read loop enforces the limit on the bytes actually received.
        if (connection.contentLengthLong > 15 * 1024 * 1024) return null

        val bytes = connection.inputStream.use { stream ->
            val buffer = ByteArrayOutputStream()
            val tempBuffer = ByteArray(32 * 1024)
            var bytesRead: Int
            // read returns -1 at the end of the stream. Passing 15 MiB throws instead of returning
            // null.
            while (stream.read(tempBuffer).also { bytesRead = it } >= 0) {
                buffer.write(tempBuffer, 0, bytesRead)
                if (buffer.size() > 15 * 1024 * 1024) throw IOException("Image too large")
            }
            buffer.toByteArray()
        }

        // E.g. "Image/PNG; charset=x" becomes "image/png". A missing content type is treated as
        // image/jpeg.
        val mimeType = connection.contentType
            ?.substringBefore(';')
            ?.trim()
            ?.lowercase()
            ?: "image/jpeg"

        // Only these two CORS headers are kept, and absent ones are omitted.
        val headers = listOfNotNull(
            connection.getHeaderField("Access-Control-Allow-Origin")
                ?.let { "Access-Control-Allow-Origin" to it },
            connection.getHeaderField("Access-Control-Allow-Credentials")
                ?.let { "Access-Control-Allow-Credentials" to it }
        ).toMap()

        return CachedImage(mimeType, bytes, headers)
    }

    companion object {

        /**
         * The mask is read as a 256×256 row-major grid, so it needs at least 65536 entries. Body-
         * or face-skin cells and their eight neighbours turn black, and all other cells stay 0
         * (transparent). The grid is scaled to the original's size, thresholded into an opaque
         * fill, drawn over original and re-encoded.
         */
        fun applySkinMask(
            original: Bitmap,
            result: ImageClassificationResult,
            image: CachedImage
        ): CachedImage {
            val mimeType = image.mimeType

            var pix = IntArray(256 * 256)
            for (y in 0 until 256) {
                for (x in 0 until 256) {
                    val index = y * 256 + x
                    val isSkinOrGore = result.mask[index].let { b ->
                        val skin = SkinType.byValue[b]
                        skin == SkinType.BODY_SKIN
                                || skin == SkinType.FACE_SKIN
                    }

                    if (!isSkinOrGore) continue

                    // Grows each marked cell by one cell on every side, clipped at the grid edges.
                    for (yOffset in -1..1) {
                        for (xOffset in -1..1) {
                            val px = x + xOffset
                            val py = y + yOffset
                            if (px !in 0 until 256) continue
                            if (py !in 0 until 256) continue

                            val spreadIndex = py * 256 + px
                            pix[spreadIndex] = Color.BLACK
                        }
                    }
                }
            }
            // Mutable, so that setPixels below also works when no scaling is needed.
            val smallBitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888)
            smallBitmap.setPixels(pix, 0, 256, 0, 0, 256, 256)
            // Filtered scaling softens the edges into partial alpha, which the threshold below
            // turns back into solid fill slightly beyond the marked cells.
            val unionBitmap = Bitmap.createScaledBitmap(smallBitmap, original.width, original.height, true)
            // createScaledBitmap may hand back the same bitmap when the size already matches
            if (unionBitmap !== smallBitmap) smallBitmap.recycle()
            pix = IntArray(original.width * original.height)
            unionBitmap.getPixels(pix, 0, original.width, 0, 0, original.width, original.height)
            for (i in pix.indices) {
                val alpha = pix[i] ushr 24
                // Alpha above 40 of 255 becomes the opaque fill; everything else becomes
                // transparent.
                pix[i] = if (alpha > 40) 0xFFE3EEE9.toInt() else Color.TRANSPARENT
            }
            unionBitmap.setPixels(pix, 0, original.width, 0, 0, original.width, original.height)

            // Drawing requires original to be mutable, which decodeSampled guarantees through
            // inMutable.
            Canvas(original).apply { drawBitmap(unionBitmap, 0f, 0f, null) }
            unionBitmap.recycle()


            val output = ByteArrayOutputStream()
            // The returned MIME type follows the chosen format, not the source, e.g. image/webp
            // comes back as image/jpeg. PNG ignores the quality value.
            val format = if (mimeType.contains("png") || mimeType.contains("gif")) {
                Bitmap.CompressFormat.PNG
            } else Bitmap.CompressFormat.JPEG
            original.compress(format, 88, output)

            return CachedImage(
                if (format == Bitmap.CompressFormat.PNG) "image/png" else "image/jpeg",
                output.toByteArray(),
                image.headers
            )
        }

        /**
         * The first pass reads only the dimensions. sampleSize then doubles until the integer
         * quotient fits, e.g. 1500 with size 1024 stops at 2, giving 750. Unreadable bytes return
         * null.
         */
        fun decodeSampled(size: Int, bytes: ByteArray): Bitmap? {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
            if (options.outWidth <= 0 || options.outHeight <= 0) return null

            var sampleSize = 1
            val largest = maxOf(options.outWidth, options.outHeight)
            while (largest / sampleSize > size) sampleSize *= 2

            return BitmapFactory.decodeByteArray(
                bytes, 0, bytes.size,
                BitmapFactory.Options().apply {
                    inSampleSize = sampleSize
                    inPreferredConfig = Bitmap.Config.ARGB_8888
                    inMutable = true
                }
            )
        }
    }
}
