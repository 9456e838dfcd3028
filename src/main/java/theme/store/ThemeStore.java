/*
 * Holds three untyped slots whose meaning depends on the constructor that filled them, and each
 * method casts the slots back to the types it expects. The 32-byte-key constructor pairs with
 * verify and verifyRaw. These check an Ed25519 signature by computing h·(−A) + s·B with the limb
 * arithmetic of EdwardsMath and comparing its encoding with the signature's first half. Kind 5
 * instances act as three-array points inside that check. An instance holding a File, a key
 * supplier and an error callback backs read, encryptAndWrite and clear, which store text as an IV
 * followed by AES-GCM ciphertext. The other constructors build maps or service-worker settings, or
 * pick the theme version to load from a checked download or the bundled copy.
 */
package theme.store;

import android.content.res.AssetManager;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import java.nio.charset.StandardCharsets;

import kotlin.jvm.internal.Intrinsics;

import app.bridge.AppUpdater;
import app.bridge.BridgeException;
import app.bridge.DeviceId;
import app.bridge.DisplayUpdate;
import app.bridge.InspectionScreens;
import app.bridge.KabarManager;
import app.bridge.NumberSupplier;
import app.bridge.UpdateVerifier;
import app.bridge.VersionInfo;

import kotlin.Unit;

import ed25519.CachedPoint;
import ed25519.EdwardsConstants;
import ed25519.EdwardsMath;
import ed25519.PartialPoint;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.functions.Function2;

import java.nio.file.Files;

import androidx.webkit.internal.WebViewFeatureInternal;

import app.dispatch.Logger;

import kotlin.jvm.functions.Function1;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public and untyped, so a reader must know which constructor produced the instance; a
 * cast to the wrong type fails with ClassCastException.
 */
public final class ThemeStore {
    /**
     * first is the only non-final slot, because the default branch of the kind constructor may
     * assign it twice.
     */
    public Object first;
    public final Object second;
    public final Object third;

    /**
     * Stores the three references as given, without copying; verifyRaw builds −A this way from its
     * own x, y and z limb arrays.
     */
    public ThemeStore(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Kind 2 gives three empty HashMaps and kind 5 three zeroed ten-limb arrays, as verifyRaw's
     * doubling target uses. Any other value puts the service-worker controller in first and its
     * settings in third, leaving second null.
     */
    public ThemeStore(int kind) {
        switch (kind) {
            case 2:
                first = new HashMap<>();
                second = new HashMap<>();
                third = new HashMap<>();
                return;
            case 5:
                first = new long[10];
                second = new long[10];
                third = new long[10];
                return;
            default: {
                // null check on the feature descriptor
                WebViewFeatureInternal.SERVICE_WORKER_BASIC_USAGE.getClass();
                ServiceWorkerController controller = (ServiceWorkerController) (first = ServiceWorkerController.getInstance());
                second = null;
                // A null controller leads to one more getInstance call, and its result is used as
                // is to read the settings.
                if (controller == null) {
                    first = ServiceWorkerController.getInstance();
                }
                ServiceWorkerWebSettings serviceWorkerWebSettings = ((ServiceWorkerController) first)
                        .getServiceWorkerWebSettings();
                third = serviceWorkerWebSettings;
                return;
            }
        }
    }

    /**
     * The key must be exactly 32 bytes. Prefix and suffix start empty, so verify goes straight to
     * verifyRaw.
     */
    public ThemeStore(byte[] publicKey) {
        byte[] prefix = {};
        byte[] suffix = {};
        // Any other length throws before a field is set, so no instance is returned for a bad key.
        if (publicKey.length != 32) {
            throw new IllegalArgumentException("Given public key's length is not 32.");
        }
        int len = publicKey.length;
        if (len > publicKey.length) {
            len = publicKey.length;
        }

        // The copy keeps later changes to the caller's array out of the stored key.
        first = Arrays.copyOf(publicKey, len);
        second = prefix;
        third = suffix;

        // CURVE_D is read here, so a missing curve constant surfaces at construction rather than
        // inside verifyRaw.
        if (EdwardsConstants.CURVE_D == null) {
            throw new IllegalStateException("Could not initialize Ed25519.");
        }
    }

    /**
     * Builds the theme updater over a tampilan folder under filesDir and a tampilan-batas.json
     * file under noBackupFilesDir. It then stores in third the version to show: the download named
     * in aktif.json when it passes every check, otherwise the bundled one.
     */
    public ThemeStore(AssetManager assets, File filesDir, File noBackupFilesDir, InspectionScreens labPrefs) throws JSONException {
        first = assets;
        AppUpdater updater = new AppUpdater(
                new File(filesDir, "tampilan"),
                new File(noBackupFilesDir, "tampilan-batas.json"),
                new NumberSupplier(2, this),
                UpdateVerifier.loadKeys(),
                DeviceId.httpClient,
                DeviceId::hasLiveSession,
                new Logger(5)
        );
        second = updater;

        Function2<String, JSONObject, Unit> reporter = updater.reporter;
        File appDir = updater.appDir;
        // meta may be null; then versi is null and the bundled version is chosen without a report.
        JSONObject meta = KabarManager.readJsonFile(new File(appDir, "aktif.json"));

        Object rawVersi = meta != null ? meta.opt("versi") : null;
        String versi = rawVersi instanceof String ? (String) rawVersi : null;

        VersionInfo result;
        resolve: {
            // versi also names a subdirectory, so only names matching HEX_NAME are turned into a
            // path.
            if (versi != null && AppUpdater.Companion.getHEX_NAME().matches(versi)) {
                File updateDir = new File(appDir, versi);
                try {
                    JSONObject tampilanDoc = KabarManager.readJsonFile(new File(updateDir, "tampilan.json"));
                    DisplayUpdate update = UpdateVerifier.parseDisplayUpdate(tampilanDoc, updater.keys);

                    // All four must hold: the parsed version equals versi, its number is not below
                    // the updater's latest number, minShellVersion does not exceed the current
                    // version code, and hp.html exists. Example: number 7 with a latest number of
                    // 9 fails and falls through to the bundled version.
                    if (update.version.equals(versi) && update.number >= updater.getLatestNumber() && update.minShellVersion <= updater.currentVersionCode && new File(updateDir, "hp.html").isFile()) {
                        long versionCode = update.number;
                        result = new VersionInfo(updateDir, versi, versionCode, "unduhan");
                        break resolve;
                    }
                    // A failed check is reported under tampilan before the fallback runs; the
                    // labelled break is taken only on success.
                    JSONObject put = new JSONObject().put("pakai", "bawaan").put("sebab", "simpanan_lama");
                    Intrinsics.checkNotNullExpressionValue(put, "put(...)");
                    reporter.invoke("tampilan", put);
                } catch (BridgeException e) {
                    JSONObject put = new JSONObject().put("pakai", "bawaan").put("sebab", "simpanan_" + e.kode);
                    Intrinsics.checkNotNullExpressionValue(put, "put(...)");
                    reporter.invoke("tampilan", put);
                }
            }
            // Reached when versi is missing or does not match HEX_NAME, or when the download was
            // rejected; the directory is null, and the name and number come from lazyBundled.
            result = new VersionInfo(null, (String) updater.lazyBundled.getValue().getFirst(), updater.lazyBundled.getValue().getSecond().longValue(), "bawaan");
        }
        third = result;
    }

    /**
     * Copies the three limb arrays so changes to the copy never reach source. source must hold
     * long[] slots, as kind 5 builds.
     */
    public ThemeStore(ThemeStore source) {
        first = Arrays.copyOf((long[]) source.first, 10);
        second = Arrays.copyOf((long[]) source.second, 10);
        third = Arrays.copyOf((long[]) source.third, 10);
    }

    /**
     * When both wrap arrays are empty, the signature and message reach verifyRaw unchanged.
     * Otherwise the signature must begin with prefix, which is stripped, and suffix is appended to
     * the message. Example: a 5-byte prefix and a 69-byte signature leave 64 bytes for verifyRaw.
     */
    public void verify(byte[] signature, byte[] message) throws GeneralSecurityException {
        byte[] prefix = (byte[]) second;
        byte[] suffix = (byte[]) third;

        if (prefix.length == 0 && suffix.length == 0) {
            verifyRaw(signature, message);
            return;
        }

        // A signature shorter than prefix goes to the else branch and gets the same message as a
        // byte mismatch.
        if (signature.length >= prefix.length) {
            for (int i = 0; i < prefix.length; i++) {
                if (signature[i] != prefix[i]) {
                    throw new GeneralSecurityException("Invalid signature (output prefix mismatch)");
                }
            }

            if (suffix.length != 0) {
                byte[][] parts = {message, suffix};
                int totalLength = 0;
                for (byte[] part : parts) {
                    // Testing against Integer.MAX_VALUE before adding keeps totalLength from
                    // wrapping negative for huge inputs.
                    if (totalLength > Integer.MAX_VALUE - part.length) {
                        throw new GeneralSecurityException("exceeded size limit");
                    }
                    totalLength += part.length;
                }
                byte[] combined = new byte[totalLength];

                int offset = 0;
                for (byte[] part : parts) {
                    System.arraycopy(part, 0, combined, offset, part.length);
                    offset += part.length;
                }

                message = combined;
            }

            // Only the bytes after the prefix are passed on, so verifyRaw still sees its required
            // 64-byte length.
            verifyRaw(Arrays.copyOfRange(signature, prefix.length, signature.length), message);
        } else {
            throw new GeneralSecurityException("Invalid signature (output prefix mismatch)");
        }
    }

    /**
     * Checks a 64-byte signature R‖s against the stored key A. s must be below the group order,
     * and h = SHA-512(R‖A‖message) is reduced modulo that order. Then h·(−A) + s·B is computed and
     * its encoding must equal R. Every failure throws GeneralSecurityException; a normal return
     * means the signature matched.
     */
    public void verifyRaw(byte[] signature, byte[] message) throws GeneralSecurityException {
        if (signature.length != 64) {
            throw new GeneralSecurityException("The length of the signature is not 64.");
        }

        byte[] publicKey = (byte[]) first;
        // Working copy of the key; decoding reads the sign bit from the top of its last byte.
        byte[] publicKeyCompressed = new byte[publicKey.length];
        System.arraycopy(publicKey, 0, publicKeyCompressed, 0, publicKey.length);

        // s must be smaller than the group order
        byte[] sPart = Arrays.copyOfRange(signature, 32, 64);
        boolean sInRange = false;
        if (signature.length == 64) {
            // Bytes are compared from the most significant, index 31, downward, and the first
            // differing byte decides. If s equals the order byte for byte, sInRange stays false
            // and the signature is rejected.
            for (int i = 31; i >= 0; i--) {
                int sByte = sPart[i] & 0xff;
                int orderByte = EdwardsMath.GROUP_ORDER[i] & 0xff;
                if (sByte != orderByte) {
                    sInRange = sByte < orderByte;
                    break;
                }
            }
        }
        if (!sInRange) {
            throw new GeneralSecurityException("Signature check failed.");
        }

        Object engine;
        // 0: the Android order, listed providers first and then the default lookup.
        int providerState = 0;
        select:
        switch (providerState) {
            case 0: {
                // Listed providers are tried in order, and the first one that yields SHA-512 is
                // used. When none is installed or all fail, the default JCA lookup runs, which
                // throws NoSuchAlgorithmException if no provider offers SHA-512.
                String algorithm = "SHA-512";
                String[] providerNames = {"GmsCore_OpenSSL", "AndroidOpenSSL"};
                ArrayList providers = new ArrayList();
                for (int i = 0; i < 2; i++) {
                    Provider provider = Security.getProvider(providerNames[i]);
                    if (provider != null) {
                        providers.add(provider);
                    }
                }
                Exception cause = null;
                int size = providers.size();
                for (int i = 0; i < size; i++) {
                    Object provider = providers.get(i);
                    try {
                        engine = MessageDigest.getInstance(algorithm, (Provider) provider);
                        break select;
                    } catch (Exception e) {
                        if (cause == null) {
                            cause = e;
                        }
                    }
                }
                engine = MessageDigest.getInstance(algorithm);
                break;
            }
            case 1:
                engine = MessageDigest.getInstance("SHA-512");
                break;
            // Unlike case 0, this branch has no default lookup and fails with the first provider
            // error as its cause.
            default: {
                String[] providerNames = {"GmsCore_OpenSSL", "AndroidOpenSSL", "Conscrypt"};
                ArrayList providers = new ArrayList();
                for (int i = 0; i < 3; i++) {
                    Provider provider = Security.getProvider(providerNames[i]);
                    if (provider != null) {
                        providers.add(provider);
                    }
                }
                Exception cause = null;
                int size = providers.size();
                for (int i = 0; i < size; i++) {
                    Object provider = providers.get(i);
                    try {
                        engine = MessageDigest.getInstance("SHA-512", (Provider) provider);
                        break select;
                    } catch (Exception e) {
                        if (cause == null) {
                            cause = e;
                        }
                    }
                }
                throw new GeneralSecurityException("No good Provider found.", cause);
            }
        }
        MessageDigest digest = (MessageDigest) engine;

        // Hash input order is R (the first 32 signature bytes), then the key, then the message;
        // any other order changes h and rejects valid signatures.
        digest.update(signature, 0, 32);
        digest.update(publicKeyCompressed);
        digest.update(message);
        byte[] h = digest.digest();

        // The 64 hash bytes split into 24 limbs of 21 bits, limb k starting at bit 21k. For
        // example, h3 starts at bit 63, which is byte 7 shifted right by 7. h23 keeps its
        // remaining top 29 bits unmasked.
        long h0 = EdwardsMath.load3(0, h) & 0x1fffffL;
        long h1 = (EdwardsMath.load4(2, h) >> 5) & 0x1fffffL;
        long h2 = (EdwardsMath.load3(5, h) >> 2) & 0x1fffffL;
        long h3 = (EdwardsMath.load4(7, h) >> 7) & 0x1fffffL;
        long h4 = (EdwardsMath.load4(10, h) >> 4) & 0x1fffffL;
        long h5 = (EdwardsMath.load3(13, h) >> 1) & 0x1fffffL;
        long h6 = (EdwardsMath.load4(15, h) >> 6) & 0x1fffffL;
        long h7 = (EdwardsMath.load3(18, h) >> 3) & 0x1fffffL;
        long h8 = EdwardsMath.load3(21, h) & 0x1fffffL;
        long h9 = (EdwardsMath.load4(23, h) >> 5) & 0x1fffffL;
        long h10 = (EdwardsMath.load3(26, h) >> 2) & 0x1fffffL;
        long h11 = (EdwardsMath.load4(28, h) >> 7) & 0x1fffffL;
        long h12 = (EdwardsMath.load4(31, h) >> 4) & 0x1fffffL;
        long h13 = (EdwardsMath.load3(34, h) >> 1) & 0x1fffffL;
        long h14 = (EdwardsMath.load4(36, h) >> 6) & 0x1fffffL;
        long h15 = (EdwardsMath.load3(39, h) >> 3) & 0x1fffffL;
        long h16 = EdwardsMath.load3(42, h) & 0x1fffffL;
        long h17 = (EdwardsMath.load4(44, h) >> 5) & 0x1fffffL;
        long h18 = (EdwardsMath.load3(47, h) >> 2) & 0x1fffffL;
        long h19 = (EdwardsMath.load4(49, h) >> 7) & 0x1fffffL;
        long h20 = (EdwardsMath.load4(52, h) >> 4) & 0x1fffffL;
        long h21 = (EdwardsMath.load3(55, h) >> 1) & 0x1fffffL;
        long h22 = (EdwardsMath.load4(57, h) >> 6) & 0x1fffffL;
        long h23 = EdwardsMath.load4(60, h) >> 3;

        long carry;

        // reduce the 64-byte hash modulo the group order: fold limbs 23..18
        h11 += h23 * 666643L;
        h12 += h23 * 470296L;
        h13 += h23 * 654183L;
        h14 -= h23 * 997805L;
        h15 += h23 * 136657L;
        h16 -= h23 * 683901L;
        // Each following limb repeats the same six multipliers one position lower, so limb k lands
        // on limbs k−12 through k−7, and the folded limb is not read again.
        h10 += h22 * 666643L;
        h11 += h22 * 470296L;
        h12 += h22 * 654183L;
        h13 -= h22 * 997805L;
        h14 += h22 * 136657L;
        h15 -= h22 * 683901L;
        h9 += h21 * 666643L;
        h10 += h21 * 470296L;
        h11 += h21 * 654183L;
        h12 -= h21 * 997805L;
        h13 += h21 * 136657L;
        h14 -= h21 * 683901L;
        h8 += h20 * 666643L;
        h9 += h20 * 470296L;
        h10 += h20 * 654183L;
        h11 -= h20 * 997805L;
        h12 += h20 * 136657L;
        h13 -= h20 * 683901L;
        h7 += h19 * 666643L;
        h8 += h19 * 470296L;
        h9 += h19 * 654183L;
        h10 -= h19 * 997805L;
        h11 += h19 * 136657L;
        h12 -= h19 * 683901L;
        h6 += h18 * 666643L;
        h7 += h18 * 470296L;
        h8 += h18 * 654183L;
        h9 -= h18 * 997805L;
        h10 += h18 * 136657L;
        h11 -= h18 * 683901L;
        // These carries round to nearest: adding 2^20 before the shift leaves each limb in [−2^20,
        // 2^20). For example, 3·2^20 gives carry 2 and a remainder of −2^20. h17 collects the
        // carry from h16 and is folded in the next block.
        carry = (h6 + (1 << 20)) >> 21;
        h7 += carry;
        h6 -= (carry << 21);
        carry = (h8 + (1 << 20)) >> 21;
        h9 += carry;
        h8 -= (carry << 21);
        carry = (h10 + (1 << 20)) >> 21;
        h11 += carry;
        h10 -= (carry << 21);
        carry = (h12 + (1 << 20)) >> 21;
        h13 += carry;
        h12 -= (carry << 21);
        carry = (h14 + (1 << 20)) >> 21;
        h15 += carry;
        h14 -= (carry << 21);
        carry = (h16 + (1 << 20)) >> 21;
        h17 += carry;
        h16 -= (carry << 21);
        carry = (h7 + (1 << 20)) >> 21;
        h8 += carry;
        h7 -= (carry << 21);
        carry = (h9 + (1 << 20)) >> 21;
        h10 += carry;
        h9 -= (carry << 21);
        carry = (h11 + (1 << 20)) >> 21;
        h12 += carry;
        h11 -= (carry << 21);
        carry = (h13 + (1 << 20)) >> 21;
        h14 += carry;
        h13 -= (carry << 21);
        carry = (h15 + (1 << 20)) >> 21;
        h16 += carry;
        h15 -= (carry << 21);

        // fold limbs 17..12
        h5 += h17 * 666643L;
        h6 += h17 * 470296L;
        h7 += h17 * 654183L;
        h8 -= h17 * 997805L;
        h9 += h17 * 136657L;
        h10 -= h17 * 683901L;
        h4 += h16 * 666643L;
        h5 += h16 * 470296L;
        h6 += h16 * 654183L;
        h7 -= h16 * 997805L;
        h8 += h16 * 136657L;
        h9 -= h16 * 683901L;
        h3 += h15 * 666643L;
        h4 += h15 * 470296L;
        h5 += h15 * 654183L;
        h6 -= h15 * 997805L;
        h7 += h15 * 136657L;
        h8 -= h15 * 683901L;
        h2 += h14 * 666643L;
        h3 += h14 * 470296L;
        h4 += h14 * 654183L;
        h5 -= h14 * 997805L;
        h6 += h14 * 136657L;
        h7 -= h14 * 683901L;
        h1 += h13 * 666643L;
        h2 += h13 * 470296L;
        h3 += h13 * 654183L;
        h4 -= h13 * 997805L;
        h5 += h13 * 136657L;
        h6 -= h13 * 683901L;
        h0 += h12 * 666643L;
        h1 += h12 * 470296L;
        h2 += h12 * 654183L;
        h3 -= h12 * 997805L;
        h4 += h12 * 136657L;
        h5 -= h12 * 683901L;
        // This round of rounded carries brings limbs 0 to 11 back near 21 bits. The carry out of
        // h11 becomes the new h12, since the old h12 was already folded.
        carry = (h0 + (1 << 20)) >> 21;
        h1 += carry;
        h0 -= (carry << 21);
        carry = (h2 + (1 << 20)) >> 21;
        h3 += carry;
        h2 -= (carry << 21);
        carry = (h4 + (1 << 20)) >> 21;
        h5 += carry;
        h4 -= (carry << 21);
        carry = (h6 + (1 << 20)) >> 21;
        h7 += carry;
        h6 -= (carry << 21);
        carry = (h8 + (1 << 20)) >> 21;
        h9 += carry;
        h8 -= (carry << 21);
        carry = (h10 + (1 << 20)) >> 21;
        h11 += carry;
        h10 -= (carry << 21);
        carry = (h1 + (1 << 20)) >> 21;
        h2 += carry;
        h1 -= (carry << 21);
        carry = (h3 + (1 << 20)) >> 21;
        h4 += carry;
        h3 -= (carry << 21);
        carry = (h5 + (1 << 20)) >> 21;
        h6 += carry;
        h5 -= (carry << 21);
        carry = (h7 + (1 << 20)) >> 21;
        h8 += carry;
        h7 -= (carry << 21);
        carry = (h9 + (1 << 20)) >> 21;
        h10 += carry;
        h9 -= (carry << 21);
        carry = (h11 + (1 << 20)) >> 21;
        h12 = carry;
        h11 -= (carry << 21);

        // h12 is folded once more. This pass and the next use floor carries (a plain >> 21), so
        // limbs end in [0, 2^21), which the byte packing below relies on.
        h0 += h12 * 666643L;
        h1 += h12 * 470296L;
        h2 += h12 * 654183L;
        h3 -= h12 * 997805L;
        h4 += h12 * 136657L;
        h5 -= h12 * 683901L;
        carry = h0 >> 21;
        h1 += carry;
        h0 -= (carry << 21);
        carry = h1 >> 21;
        h2 += carry;
        h1 -= (carry << 21);
        carry = h2 >> 21;
        h3 += carry;
        h2 -= (carry << 21);
        carry = h3 >> 21;
        h4 += carry;
        h3 -= (carry << 21);
        carry = h4 >> 21;
        h5 += carry;
        h4 -= (carry << 21);
        carry = h5 >> 21;
        h6 += carry;
        h5 -= (carry << 21);
        carry = h6 >> 21;
        h7 += carry;
        h6 -= (carry << 21);
        carry = h7 >> 21;
        h8 += carry;
        h7 -= (carry << 21);
        carry = h8 >> 21;
        h9 += carry;
        h8 -= (carry << 21);
        carry = h9 >> 21;
        h10 += carry;
        h9 -= (carry << 21);
        carry = h10 >> 21;
        h11 += carry;
        h10 -= (carry << 21);
        carry = h11 >> 21;
        h12 = carry;
        h11 -= (carry << 21);

        // The last fold repeats the pass but takes no carry out of h11, so h11 keeps whatever is
        // left at the top.
        h0 += h12 * 666643L;
        h1 += h12 * 470296L;
        h2 += h12 * 654183L;
        h3 -= h12 * 997805L;
        h4 += h12 * 136657L;
        h5 -= h12 * 683901L;
        carry = h0 >> 21;
        h1 += carry;
        h0 -= (carry << 21);
        carry = h1 >> 21;
        h2 += carry;
        h1 -= (carry << 21);
        carry = h2 >> 21;
        h3 += carry;
        h2 -= (carry << 21);
        carry = h3 >> 21;
        h4 += carry;
        h3 -= (carry << 21);
        carry = h4 >> 21;
        h5 += carry;
        h4 -= (carry << 21);
        carry = h5 >> 21;
        h6 += carry;
        h5 -= (carry << 21);
        carry = h6 >> 21;
        h7 += carry;
        h6 -= (carry << 21);
        carry = h7 >> 21;
        h8 += carry;
        h7 -= (carry << 21);
        carry = h8 >> 21;
        h9 += carry;
        h8 -= (carry << 21);
        carry = h9 >> 21;
        h10 += carry;
        h9 -= (carry << 21);
        carry = h10 >> 21;
        h11 += carry;
        h10 -= (carry << 21);

        // the reduced scalar overwrites the first 32 bytes of the hash
        h[0] = (byte) (h0 >> 0);
        h[1] = (byte) (h0 >> 8);
        // Twelve 21-bit limbs fill 252 bits, and bytes that straddle a limb boundary OR two limbs.
        // For example, h[2] takes bits 16–20 of h0 and bits 0–2 of h1, shifted up by 5.
        h[2] = (byte) ((h0 >> 16) | (h1 << 5));
        h[3] = (byte) (h1 >> 3);
        h[4] = (byte) (h1 >> 11);
        h[5] = (byte) ((h1 >> 19) | (h2 << 2));
        h[6] = (byte) (h2 >> 6);
        h[7] = (byte) ((h2 >> 14) | (h3 << 7));
        h[8] = (byte) (h3 >> 1);
        h[9] = (byte) (h3 >> 9);
        h[10] = (byte) ((h3 >> 17) | (h4 << 4));
        h[11] = (byte) (h4 >> 4);
        h[12] = (byte) (h4 >> 12);
        h[13] = (byte) ((h4 >> 20) | (h5 << 1));
        h[14] = (byte) (h5 >> 7);
        h[15] = (byte) ((h5 >> 15) | (h6 << 6));
        h[16] = (byte) (h6 >> 2);
        h[17] = (byte) (h6 >> 10);
        h[18] = (byte) ((h6 >> 18) | (h7 << 3));
        h[19] = (byte) (h7 >> 5);
        h[20] = (byte) (h7 >> 13);
        h[21] = (byte) (h8 >> 0);
        h[22] = (byte) (h8 >> 8);
        h[23] = (byte) ((h8 >> 16) | (h9 << 5));
        h[24] = (byte) (h9 >> 3);
        h[25] = (byte) (h9 >> 11);
        h[26] = (byte) ((h9 >> 19) | (h10 << 2));
        h[27] = (byte) (h10 >> 6);
        h[28] = (byte) ((h10 >> 14) | (h11 << 7));
        h[29] = (byte) (h11 >> 1);
        h[30] = (byte) (h11 >> 9);
        h[31] = (byte) (h11 >> 17);

        // decode the public key into projective coordinates
        long[] x = new long[10];
        long[] y = EdwardsMath.fromBytes(publicKeyCompressed);
        long[] z = new long[10];
        z[0] = 1L;
        long[] t = new long[10];
        long[] u = new long[10];
        long[] v = new long[10];
        long[] vxx = new long[10];
        long[] check = new long[10];
        // Decoding solves x² = u/v with u = y² − 1 and v = d·y² + 1, using z, which is 1, as the
        // constant one.
        EdwardsMath.square(u, y);
        EdwardsMath.mult(v, u, EdwardsConstants.CURVE_D);
        EdwardsMath.sub(u, u, z);
        EdwardsMath.add(v, v, z);
        long[] v3 = new long[10];
        // x becomes u·v⁷ (v³ squared, times v, times u), which is the base of the power chain
        // below.
        EdwardsMath.square(v3, v);
        EdwardsMath.mult(v3, v3, v);
        EdwardsMath.square(x, v3);
        EdwardsMath.mult(x, x, v);
        EdwardsMath.mult(x, x, u);
        long[] t0 = new long[10];
        long[] t1 = new long[10];
        long[] t2 = new long[10];
        // The squaring chain raises u·v⁷ to 2^252 − 3 in t0. The final products then give x =
        // u·v³·(u·v⁷)^(2^252−3), a candidate square root of u/v.
        EdwardsMath.square(t0, x);
        EdwardsMath.square(t1, t0);
        EdwardsMath.square(t1, t1);
        EdwardsMath.mult(t1, x, t1);
        EdwardsMath.mult(t0, t0, t1);
        EdwardsMath.square(t0, t0);
        EdwardsMath.mult(t0, t1, t0);
        EdwardsMath.square(t1, t0);
        for (int i = 1; i < 5; i++) {
            EdwardsMath.square(t1, t1);
        }
        EdwardsMath.mult(t0, t1, t0);
        EdwardsMath.square(t1, t0);
        for (int i = 1; i < 10; i++) {
            EdwardsMath.square(t1, t1);
        }
        EdwardsMath.mult(t1, t1, t0);
        EdwardsMath.square(t2, t1);
        for (int i = 1; i < 20; i++) {
            EdwardsMath.square(t2, t2);
        }
        EdwardsMath.mult(t1, t2, t1);
        EdwardsMath.square(t1, t1);
        for (int i = 1; i < 10; i++) {
            EdwardsMath.square(t1, t1);
        }
        EdwardsMath.mult(t0, t1, t0);
        EdwardsMath.square(t1, t0);
        for (int i = 1; i < 50; i++) {
            EdwardsMath.square(t1, t1);
        }
        EdwardsMath.mult(t1, t1, t0);
        EdwardsMath.square(t2, t1);
        for (int i = 1; i < 100; i++) {
            EdwardsMath.square(t2, t2);
        }
        EdwardsMath.mult(t1, t2, t1);
        EdwardsMath.square(t1, t1);
        for (int i = 1; i < 50; i++) {
            EdwardsMath.square(t1, t1);
        }
        EdwardsMath.mult(t0, t1, t0);
        EdwardsMath.square(t0, t0);
        EdwardsMath.square(t0, t0);
        EdwardsMath.mult(x, t0, x);
        EdwardsMath.mult(x, x, v3);
        EdwardsMath.mult(x, x, u);
        // vxx = v·x². If it equals u, x is a root; if it equals −u, x·sqrt(−1) is a root; if
        // neither holds, the key bytes are not a curve point.
        EdwardsMath.square(vxx, x);
        EdwardsMath.mult(vxx, vxx, v);
        EdwardsMath.sub(check, vxx, u);
        if (EdwardsMath.isNonZero(check)) {
            EdwardsMath.add(check, vxx, u);
            if (EdwardsMath.isNonZero(check)) {
                throw new GeneralSecurityException("Cannot convert given bytes to extended " +
                        "projective coordinates. No square root exists for modulo 2^255-19");
            }
            EdwardsMath.mult(x, x, EdwardsConstants.SQRT_M1);
        }
        if (!EdwardsMath.isNonZero(x) && (publicKeyCompressed[31] & 0xff) >> 7 != 0) {
            throw new GeneralSecurityException("Cannot convert given bytes to extended projective " +
                    "coordinates. Computed x is zero and encoded x's least significant bit is not zero");
        }
        // Flips x when its parity equals the key's sign bit, so the decoded point is −A rather
        // than A and the loop below can add h·(−A).
        if ((EdwardsMath.toBytes(x)[0] & 1) == (publicKeyCompressed[31] & 0xff) >> 7) {
            for (int i = 0; i < 10; i++) {
                x[i] = -x[i];
            }
        }
        // t = x·y holds because z is 1, which gives extended coordinates.
        EdwardsMath.mult(t, x, y);
        // negA shares the x, y and z arrays with this method; they are only read after this point.
        ThemeStore negA = new ThemeStore(x, y, z);
        PartialPoint negAExtended = new PartialPoint(negA, t);

        // precompute odd multiples of -A
        CachedPoint[] cached = new CachedPoint[8];
        // cached[i] ends up holding (2i+1)·(−A): cached[0] is −A and each step adds 2·(−A). For
        // example, cached[3] = 7·(−A).
        cached[0] = new CachedPoint(negAExtended);
        ThemeStore doubled = new ThemeStore(5);
        long[] doubledZ = (long[]) doubled.third;
        long[] doubledX = (long[]) doubled.first;
        long[] doubledT = new long[10];
        PartialPoint doubledPartial = new PartialPoint(doubled, doubledT);
        long[] temp = new long[10];
        // Doubles −A into doubled's limb arrays and doubledT, using the same formula the main loop
        // applies to r.
        EdwardsMath.square(doubledX, x);
        EdwardsMath.square(doubledZ, y);
        EdwardsMath.square(doubledT, z);
        EdwardsMath.add(doubledT, doubledT, doubledT);
        long[] doubledY = (long[]) doubled.second;
        EdwardsMath.add(doubledY, x, y);
        EdwardsMath.square(temp, doubledY);
        EdwardsMath.add(doubledY, doubledZ, doubledX);
        EdwardsMath.sub(doubledZ, doubledZ, doubledX);
        EdwardsMath.sub(doubledX, temp, doubledY);
        EdwardsMath.sub(doubledT, doubledT, doubledZ);
        // doubledCopy keeps 2·(−A) fixed while addPoint writes each new sum into doubledPartial.
        PartialPoint doubledCopy = new PartialPoint(doubledPartial);
        for (int i = 1; i < 8; i++) {
            EdwardsMath.addPoint(doubledPartial, doubledCopy, cached[i - 1]);
            PartialPoint sum = new PartialPoint(doubledPartial);
            cached[i] = new CachedPoint(sum);
        }

        // double-scalar multiplication h * (-A) + s * B
        byte[] hashSlide = EdwardsMath.slide(h);
        byte[] sSlide = EdwardsMath.slide(sPart);
        PartialPoint r = new PartialPoint(0);
        PartialPoint sumPoint = new PartialPoint(1);
        int i;
        // Leading positions where both digit arrays are zero are skipped, so work starts at the
        // highest nonzero digit. If every digit is zero, i ends at −1 and r goes straight to
        // encoding.
        for (i = 255; i >= 0 && hashSlide[i] == 0 && sSlide[i] == 0; i--) {
        }
        long[] rT;
        ThemeStore rXyz;
        while (true) {
            rT = r.t;
            rXyz = r.xyz;
            if (i < 0) {
                break;
            }
            // r is held in completed form. The three products turn it into projective X, Y and Z,
            // and the squares double it back into r, so each position doubles once before its
            // digits are added.
            long[] px = new long[10];
            long[] py = new long[10];
            long[] pz = new long[10];
            long[] rx = (long[]) rXyz.first;
            long[] rz = (long[]) rXyz.third;
            long[] ry = (long[]) rXyz.second;
            EdwardsMath.mult(px, rx, rT);
            EdwardsMath.mult(py, ry, rz);
            EdwardsMath.mult(pz, rz, rT);
            long[] square = new long[10];
            EdwardsMath.square(rx, px);
            EdwardsMath.square(rz, py);
            EdwardsMath.square(rT, pz);
            EdwardsMath.add(rT, rT, rT);
            EdwardsMath.add(ry, px, py);
            EdwardsMath.square(square, ry);
            EdwardsMath.add(ry, rz, rx);
            EdwardsMath.sub(rz, rz, rx);
            EdwardsMath.sub(rx, square, ry);
            EdwardsMath.sub(rT, rT, rz);
            byte hashDigit = hashSlide[i];
            // An odd digit d picks cached[d/2], since integer division maps d to (d−1)/2. For
            // example, 5 picks cached[2] = 5·(−A). A negative digit subtracts cached[−d/2], and
            // zero adds nothing. The eight entries cover |d| up to 15.
            if (hashDigit > 0) {
                // sumPoint is refilled from r before each addition, because addPoint writes its
                // result into r.
                PartialPoint.fromPartial(sumPoint, r);
                EdwardsMath.addPoint(r, sumPoint, cached[hashSlide[i] / 2]);
            } else if (hashDigit < 0) {
                PartialPoint.fromPartial(sumPoint, r);
                EdwardsMath.subPoint(r, sumPoint, cached[-hashSlide[i] / 2]);
            }
            byte sDigit = sSlide[i];
            // Digits of s use the same index rule on BASE_POINTS.
            if (sDigit > 0) {
                PartialPoint.fromPartial(sumPoint, r);
                EdwardsMath.addPoint(r, sumPoint, EdwardsConstants.BASE_POINTS[sSlide[i] / 2]);
            } else if (sDigit < 0) {
                PartialPoint.fromPartial(sumPoint, r);
                EdwardsMath.subPoint(r, sumPoint, EdwardsConstants.BASE_POINTS[-sSlide[i] / 2]);
            }
            i--;
        }

        // convert to affine coordinates and encode
        long[] outX = new long[10];
        long[] outY = new long[10];
        long[] outZ = new long[10];
        long[] finalX = (long[]) rXyz.first;
        long[] finalZ = (long[]) rXyz.third;
        // The same completed-to-projective conversion as in the loop gives the result's X, Y and
        // Z.
        EdwardsMath.mult(outX, finalX, rT);
        EdwardsMath.mult(outY, (long[]) rXyz.second, finalZ);
        EdwardsMath.mult(outZ, finalZ, rT);
        long[] recip = new long[10];
        long[] affineX = new long[10];
        long[] affineY = new long[10];
        long[] z2 = new long[10];
        long[] z9 = new long[10];
        long[] z11 = new long[10];
        long[] z2_5_0 = new long[10];
        long[] z2_10_0 = new long[10];
        long[] z2_20_0 = new long[10];
        long[] z2_50_0 = new long[10];
        long[] z2_100_0 = new long[10];
        long[] w0 = new long[10];
        long[] w1 = new long[10];
        // The chain raises outZ to 2^255 − 21, which is p − 2, so recip is 1/Z by Fermat's little
        // theorem. z9, z11 and the z2_k_0 arrays hold intermediate powers reused along the way.
        EdwardsMath.square(z2, outZ);
        EdwardsMath.square(w1, z2);
        EdwardsMath.square(w0, w1);
        EdwardsMath.mult(z9, w0, outZ);
        EdwardsMath.mult(z11, z9, z2);
        EdwardsMath.square(w0, z11);
        EdwardsMath.mult(z2_5_0, w0, z9);
        EdwardsMath.square(w0, z2_5_0);
        EdwardsMath.square(w1, w0);
        EdwardsMath.square(w0, w1);
        EdwardsMath.square(w1, w0);
        EdwardsMath.square(w0, w1);
        EdwardsMath.mult(z2_10_0, w0, z2_5_0);
        EdwardsMath.square(w0, z2_10_0);
        EdwardsMath.square(w1, w0);
        for (int j = 2; j < 10; j += 2) {
            EdwardsMath.square(w0, w1);
            EdwardsMath.square(w1, w0);
        }
        EdwardsMath.mult(z2_20_0, w1, z2_10_0);
        EdwardsMath.square(w0, z2_20_0);
        EdwardsMath.square(w1, w0);
        for (int j = 2; j < 20; j += 2) {
            EdwardsMath.square(w0, w1);
            EdwardsMath.square(w1, w0);
        }
        EdwardsMath.mult(w0, w1, z2_20_0);
        EdwardsMath.square(w1, w0);
        EdwardsMath.square(w0, w1);
        for (int j = 2; j < 10; j += 2) {
            EdwardsMath.square(w1, w0);
            EdwardsMath.square(w0, w1);
        }
        EdwardsMath.mult(z2_50_0, w0, z2_10_0);
        EdwardsMath.square(w0, z2_50_0);
        EdwardsMath.square(w1, w0);
        for (int j = 2; j < 50; j += 2) {
            EdwardsMath.square(w0, w1);
            EdwardsMath.square(w1, w0);
        }
        EdwardsMath.mult(z2_100_0, w1, z2_50_0);
        EdwardsMath.square(w1, z2_100_0);
        EdwardsMath.square(w0, w1);
        for (int j = 2; j < 100; j += 2) {
            EdwardsMath.square(w1, w0);
            EdwardsMath.square(w0, w1);
        }
        EdwardsMath.mult(w1, w0, z2_100_0);
        EdwardsMath.square(w0, w1);
        EdwardsMath.square(w1, w0);
        for (int j = 2; j < 50; j += 2) {
            EdwardsMath.square(w0, w1);
            EdwardsMath.square(w1, w0);
        }
        EdwardsMath.mult(w0, w1, z2_50_0);
        EdwardsMath.square(w1, w0);
        EdwardsMath.square(w0, w1);
        EdwardsMath.square(w1, w0);
        EdwardsMath.square(w0, w1);
        EdwardsMath.square(w1, w0);
        EdwardsMath.mult(recip, w1, z11);
        EdwardsMath.mult(affineX, outX, recip);
        EdwardsMath.mult(affineY, outY, recip);
        // The encoding is affine y with the parity of x in the top bit of the last byte, the same
        // layout R uses.
        byte[] encoded = EdwardsMath.toBytes(affineY);
        encoded[31] ^= (EdwardsMath.toBytes(affineX)[0] & 1) << 7;
        // All 32 bytes must match R, the signature's first half; any difference rejects the
        // signature.
        for (int j = 0; j < 32; j++) {
            if (encoded[j] != signature[j]) {
                throw new GeneralSecurityException("Signature check failed.");
            }
        }
    }

    /**
     * Returns the decrypted text, or null when the file is missing or empty, decryption fails, or
     * the text is empty. first must be a File, second a Function0 returning the SecretKey, and
     * third a Function1 that receives an error's simple class name.
     */
    public String read() {
        Function1<String, Unit> onError = (Function1<String, Unit>) third;
        File file = (File) first;
        // The key supplier runs only once the file is known to be non-empty.
        if (file.isFile() && file.length() > 0) try {
            javax.crypto.SecretKey key = (javax.crypto.SecretKey) ((Function0<?>) second).invoke();
            byte[] encrypted = Files.readAllBytes(file.toPath());
            // IV, tag and at least one byte of content
            if (encrypted.length < 12 + 16 + 1) throw new java.security.GeneralSecurityException("pendek");
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
            // The first 12 bytes are the IV, and the rest is ciphertext with the 128-bit tag at
            // its end, which is the layout encryptAndWrite produces.
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key, new javax.crypto.spec.GCMParameterSpec(128, encrypted, 0, 12));
            var plaintext = cipher.doFinal(encrypted, 12, encrypted.length - 12);
            Intrinsics.checkNotNullExpressionValue(plaintext, "doFinal(...)");
            String text = new String(plaintext, StandardCharsets.UTF_8);
            if (text.length() > 0) return text;
        } catch (java.security.GeneralSecurityException error) {
            onError.invoke(error.getClass().getSimpleName());
            file.delete();
        } catch (IOException error2) {
            onError.invoke(error2.getClass().getSimpleName());
        }
        return null;
    }

    /**
     * Deletes the store and its sibling with .tmp appended; for example, a file named state also
     * removes state.tmp. Both delete results are ignored.
     */
    public void clear() {
        File file = (File) first;
        file.delete();
        new File(file.getParentFile(), file.getName() + ".tmp").delete();
    }

    /**
     * Encrypts text with the supplier's key and an IV the cipher generates at init. It then writes
     * the IV followed by the ciphertext and tag, the layout read expects.
     */
    public void encryptAndWrite(String text) throws IOException, GeneralSecurityException {
        File file = (File) first;
        javax.crypto.SecretKey key = (javax.crypto.SecretKey) ((Function0<?>) second).invoke();
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key);
        byte[] iv = cipher.getIV();
        // read always takes exactly 12 bytes as the IV, so any other IV length is refused before
        // anything is written.
        if (iv == null || iv.length != 12) throw new java.security.GeneralSecurityException("iv");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        byte[] ciphertext = cipher.doFinal(bytes);
        Intrinsics.checkNotNullExpressionValue(ciphertext, "doFinal(...)");
        // copyOf extends the IV to the full length with zeros, and arraycopy then fills that tail
        // with the ciphertext. For example, a 5-byte text gives 12 + 21 bytes (5 plus a 16-byte
        // tag).
        byte[] output = Arrays.copyOf(iv, iv.length + ciphertext.length);
        System.arraycopy(ciphertext, 0, output, iv.length, ciphertext.length);
        Intrinsics.checkNotNull(output);
        KabarManager.writeFileAtomically(file, output);
    }
}
