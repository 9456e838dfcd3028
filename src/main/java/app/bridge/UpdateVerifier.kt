/*
 * Checks signed update envelopes and turns them into APK or display update records. loadKeys
 * builds the map from key id to raw key that callers pass to parseApkUpdate or parseDisplayUpdate.
 * Both of those go through parseSignedPayload, which checks the signature over the raw release
 * text before parsing it as JSON and checking the shared fields. Each parser then checks its own
 * fields with the regex patterns and parseLong. Any failure throws BridgeException with a short
 * code naming the failed stage.
 */
package app.bridge

import java.math.BigDecimal
import java.math.BigInteger
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.time.Instant
import java.time.format.DateTimeParseException
import java.util.Base64
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONObject
import theme.store.ThemeStore

internal object UpdateVerifier {
  // Daftar kunci publik pembaruan: "id:SPKI DER Ed25519 (base64)", dipisah ';'.
  private const val KEYS_RAW =
    "f39998cdeb31b360:MCowBQYDK2VwAyEAkUP/jysYkMTfnEkTGW/XujXzRQniv76ObcejavALrbc="
  internal val ED25519_SPKI_PREFIX = byteArrayOf(
    0x30, 0x2A, 0x30, 0x05, 0x06, 0x03, 0x2B, 0x65, 0x70, 0x03, 0x21, 0x00,
  )
  internal val keyIdPattern = Pattern.compile("^[0-9a-f]{16}$")
  internal val hashPattern = Pattern.compile("^[0-9a-f]{64}$")
  internal val displayVersionPattern = Pattern.compile("^[0-9a-f]{8,64}$")
  internal val certPattern = Pattern.compile("^[0-9A-F]{2}(:[0-9A-F]{2}){31}$")

  @JvmStatic @JvmName("loadKeys")
  internal fun loadKeys(): LinkedHashMap<String, ByteArray> {
    val map = LinkedHashMap<String, ByteArray>()
    val kv = KEYS_RAW
    // An entry that fails any check is skipped rather than failing the load, so a bad entry only
    // drops that key. The checks are: an empty or non-16-lowercase-hex id, bad base64, a length
    // other than 44 bytes, or a wrong 12-byte prefix. A repeated id keeps its last entry.
    for (pair in kv.split(';')) {
      val sep = pair.indexOf(':')
      if (sep <= 0) continue
      val id = pair.substring(0, sep).trim()
      if (!keyIdPattern.matcher(id).matches()) continue
      val spki = try {
        Base64.getDecoder().decode(pair.substring(sep + 1).trim())
      } catch (_: IllegalArgumentException) { continue }
      if (spki.size != 44 || !spki.copyOfRange(0, 12).contentEquals(ED25519_SPKI_PREFIX)) {
        continue
      }
      // Only the 32 bytes after the prefix are stored, so every map value is 32 bytes long.
      map[id] = spki.copyOfRange(12, 44)
    }
    return map
  }

  internal fun parseInstant(value: Any?): Long? {
    val text = value as? String ?: return null
    // Only text that Instant.parse accepts gives a value; a non-string or unparsable text yields
    // null.
    return try { Instant.parse(text).toEpochMilli() } catch (_: DateTimeParseException) { null }
  }

  internal val versionPattern = Pattern.compile("^\\d{1,4}\\.\\d{1,4}\\.\\d{1,6}$")

  // Hanya bilangan bulat dalam rentang aman JavaScript (sekitar ±2^53).
  internal fun parseLong(value: Any?): Long? {
    val n = when (value) {
      is Int -> value.toLong()
      is Long -> value
      is Short -> value.toLong()
      is Byte -> value.toLong()
      is BigInteger -> if (value.bitLength() < 63) value.toLong() else return null
      is BigDecimal -> try { value.longValueExact() } catch (_: ArithmeticException) { return null }
      is Double, is Float -> {
        val d = (value as Number).toDouble()
        // Floating values must be finite and whole: 3.0 becomes 3, while 3.5, NaN or 1e20 return
        // null.
        if (!d.isFinite() || d != kotlin.math.floor(d) || Math.abs(d) > 9007199254740991.0) return null
        d.toLong()
      }
      else -> return null
    }
    // The accepted range is -(2^53-1) through 2^53-1, so a Long 9007199254740992 is rejected while
    // 9007199254740991 passes.
    if (n < -9007199254740991L || n >= 9007199254740992L) return null
    return n
  }

  internal fun sha256Hex(bytes: ByteArray): String = MessageDigest.getInstance("SHA-256")
    .digest(bytes).joinToString("") { "%02x".format(it) }

  /**
   * This gives the SHA-256 hex uppercased and split into 32 pairs joined by 31 colons, the same
   * shape certPattern requires.
   */
  internal fun sha256Fingerprint(bytes: ByteArray): String = sha256Hex(bytes)
    .uppercase().chunked(2).joinToString(":")

  internal fun parseSignedPayload(
    envelope: JSONObject?,
    keys: Map<String, ByteArray>,
    kind: String,
    channel: String,
  ): JSONObject {
    val release = envelope?.opt("rilis") as? String
    val signature = envelope?.opt("tanda") as? String
    val keyId = envelope?.opt("kunci") as? String
    // A missing or non-string rilis, tanda or kunci fails before any key lookup; an id absent from
    // keys then gives kunci_asing.
    if (release == null || signature == null || keyId == null) throw BridgeException("tanpa_tanda")
    val key = keys[keyId] ?: throw BridgeException("kunci_asing")
    try {
      // The signature is checked over the UTF-8 bytes of the raw release string before it is
      // parsed, so the text that gets parsed is exactly the signed text. Bad base64 and a verify
      // failure both map to tanda_tidak_sah.
      ThemeStore(key).verify(Base64.getDecoder().decode(signature), release.toByteArray())
    } catch (_: GeneralSecurityException) { throw BridgeException("tanda_tidak_sah") }
    catch (_: IllegalArgumentException) { throw BridgeException("tanda_tidak_sah") }
    val payload = try { JSONObject(release) } catch (_: Exception) { throw BridgeException("isi_rusak") }
    val serial = parseLong(payload.opt("nomor"))
    // The schema version must be exactly 1, jenis must equal kind, nomor must be a positive
    // integer and kedaluwarsa must be a parseable instant.
    if (parseLong(payload.opt("v")) != 1L
      || payload.opt("jenis") != kind
      || serial == null || serial <= 0
      || parseInstant(payload.opt("kedaluwarsa")) == null
    ) throw BridgeException("isi_rusak")
    // The channel is checked last and has its own code, so a validly signed payload for another
    // jalur reports jalur_lain instead of isi_rusak.
    if (payload.opt("jalur") != channel) throw BridgeException("jalur_lain")
    return payload
  }

  internal fun parseApkUpdate(envelope: JSONObject?, keys: Map<String, ByteArray>): UpdateInfo {
    val payload = parseSignedPayload(envelope, keys, "apk", "situs")
    val version = payload.opt("versi") as? String
    val versionCode = parseLong(payload.opt("versionCode"))
    val fileName = payload.opt("berkas") as? String
    val fileSha = payload.opt("sha256") as? String
    val fileSize = parseLong(payload.opt("ukuran"))
    val certificate = payload.opt("sertifikat") as? String
    val minSdk = parseLong(payload.opt("minSdk"))
    if (version == null || !versionPattern.matcher(version).matches()) throw BridgeException("isi_rusak")
    // versionCode must lie between 1 and 2,100,000,000 inclusive.
    if (versionCode == null || versionCode < 1 || versionCode >= 2_100_000_001L) throw BridgeException("isi_rusak")
    // The file name is bound to the version: version 1.2.3 requires exactly the fixed prefix, then
    // 1.2.3, then .apk.
    if (fileName != "ExampleApp-$version.apk") throw BridgeException("isi_rusak")
    if (fileSha == null || !hashPattern.matcher(fileSha).matches()) throw BridgeException("isi_rusak")
    if (fileSize == null || fileSize <= 0) throw BridgeException("isi_rusak")
    if (certificate == null || !certPattern.matcher(certificate).matches()) throw BridgeException("isi_rusak")
    if (minSdk == null || minSdk < 1) throw BridgeException("isi_rusak")
    // The expiry !! cannot throw here, because parseSignedPayload already rejected an unparseable
    // kedaluwarsa.
    return UpdateInfo(
      version,
      versionCode,
      fileName,
      fileSha,
      fileSize,
      certificate,
      minSdk,
      parseInstant(payload.opt("kedaluwarsa"))!!,
    )
  }

  @JvmStatic @JvmName("parseDisplayUpdate")
  @Throws(BridgeException::class)
  internal fun parseDisplayUpdate(
    envelope: JSONObject?,
    keys: Map<String, ByteArray>,
  ): DisplayUpdate {
    val payload = parseSignedPayload(envelope, keys, "tampilan", "hp")
    val version = payload.opt("versi") as? String
    val files = payload.opt("berkas") as? JSONArray
    if (version == null || !displayVersionPattern.matcher(version).matches() || files == null) {
      throw BridgeException("isi_rusak")
    }
    val minShellVersionValue = payload.opt("minCangkang")
    // An absent or JSON-null minCangkang becomes 0; any other value must be an integer above 0.
    val minShellVersion = if (minShellVersionValue == null || minShellVersionValue === JSONObject.NULL) 0L
    else parseLong(minShellVersionValue)?.takeIf { it > 0 } ?: throw BridgeException("isi_rusak")
    val entries = ArrayList<VersionRecord>(files.length())
    val paths = HashSet<String>()
    for (index in 0 until files.length()) {
      val file = files.opt(index) as? JSONObject ?: throw BridgeException("isi_rusak")
      val path = file.opt("p")
      val sha = file.opt("s") as? String
      val size = parseLong(file.opt("n"))
      // Each path must be a non-empty string of at most 512 characters and must not be
      // tampilan.json. It must also come back unchanged from HttpUtils.sanitizePath once a leading
      // slash is added, so any path that call would alter is rejected. A size of 0 is allowed.
      if (path !is String || path.isEmpty() || path.length > 512
        || path == "tampilan.json"
        || HttpUtils.sanitizePath("/$path", "\u0000") != path
        || sha == null || !hashPattern.matcher(sha).matches()
        || size == null || size < 0
      ) throw BridgeException("isi_rusak")
      // HashSet.add returns false for a repeated path, so a duplicate fails the whole update.
      if (!paths.add(path)) throw BridgeException("isi_rusak")
      entries += VersionRecord(size, path, sha)
    }
    // hp.html must be among the files, so an empty berkas array also fails here.
    if (!paths.contains("hp.html")) throw BridgeException("isi_rusak")
    // nomor and kedaluwarsa were already validated by parseSignedPayload, so the !! calls below do
    // not throw.
    return DisplayUpdate(
      version = version,
      minShellVersion = minShellVersion,
      number = parseLong(payload.opt("nomor"))!!,
      expiresAt = parseInstant(payload.opt("kedaluwarsa"))!!,
      files = entries,
    )
  }

}
