/*
 * Serves two fixed HTTPS hosts from local content inside an Android WebView and lets the WebView
 * load every other request itself. shouldInterceptRequest routes each URL to pass-through,
 * not-found or a file reference. It then opens the file from assets or a directory, picks a MIME
 * type from the extension and returns a 200 response. The untyped fields state and extra change
 * meaning with the constructor: they hold a source supplier and content source, or a Matcher with
 * its lazily built MatchGroups.
 */
package app.util;

import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import app.bridge.ContentSource;
import app.bridge.FileRef;
import app.bridge.HttpUtils;
import app.bridge.BackPressCallback;
import app.bridge.NotFound;
import app.bridge.PassThrough;
import app.bridge.UiSourceSupplier;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class WebRequestHandler {
    public Object state;
    public Object extra;

    /**
     * Every mode stores registry in state; mode 6 also stores, in extra, a second handler built in
     * mode 5 around the same registry.
     */
    public WebRequestHandler(Object registry, int mode) {
        switch (mode) {
            case 6:
                this.state = registry;
                this.extra = new WebRequestHandler(registry, 5);
                return;
            default:
                this.state = registry;
                return;
        }
    }

    /**
     * Builds a 404 text/plain response with an empty body; its headers come from cacheHeaders with
     * a null path.
     */
    public static WebResourceResponse notFoundResponse(String host) {
        return new WebResourceResponse(
                "text/plain",
                "utf-8",
                404,
                "Not Found",
                HttpUtils.cacheHeaders(host, null),
                new ByteArrayInputStream(new byte[0])
        );
    }

    /**
     * Returning null makes the WebView load the request normally; any non-null return is used as
     * the response.
     */
    public WebResourceResponse shouldInterceptRequest(WebResourceRequest req) {
        Intrinsics.checkNotNullParameter(req, "req");

        Uri url = req.getUrl();
        String mimeType;

        Object routerTarget;
        String scheme = url.getScheme();
        String host = url.getHost();
        String path = url.getEncodedPath();
        NotFound notFound = NotFound.INSTANCE;
        PassThrough passThrough = PassThrough.INSTANCE;

        // Only the app's own hosts are served from local content; other hosts are left to the WebView.
        if (host != null) {
            // Locale.ROOT keeps the lowercasing independent of the device locale, for example
            // Turkish dotless-i rules.
            Locale locale = Locale.ROOT;

            String lowerHost = host.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(lowerHost, "toLowerCase(...)");
            if (lowerHost.equals("hp.studio.example") || lowerHost.equals("arcade.studio.example")) {
                // Plain http to either own host gets a 404 instead of passing through.
                if ("https".equalsIgnoreCase(scheme)) {
                    // sanitizePath receives hp.html as the default entry for the first host and
                    // index.html for the other; a null result becomes 404.
                    String defaultEntry = lowerHost.equals("hp.studio.example") ? "hp.html" : "index.html";
                    String sanitized = HttpUtils.sanitizePath(path, defaultEntry);
                    routerTarget = sanitized != null ? new FileRef(lowerHost, sanitized) : notFound;
                } else {
                    routerTarget = notFound;
                }
            } else {
                routerTarget = passThrough;
            }
        } else {
            routerTarget = passThrough;
        }

        if (routerTarget.equals(passThrough)) {
            return null;
        }

        if (routerTarget.equals(notFound)) {
            // The host is lowercased for the 404 headers, or becomes an empty string if it is
            // absent.
            String hostName = url.getHost();

            if (hostName == null) {
                hostName = "";
            }
            String notFoundHost = hostName.toLowerCase(Locale.ROOT);

            Intrinsics.checkNotNullExpressionValue(notFoundHost, "toLowerCase(...)");
            return notFoundResponse(notFoundHost);
        }
        if (!(routerTarget instanceof FileRef)) {
            throw new NoWhenBranchMatchedException();
        }

        // A missing method counts as GET; any method other than GET or HEAD gets a 404.
        String rawMethod = req.getMethod();
        String method = rawMethod;
        if (rawMethod != null) {
            Locale locale2 = Locale.ROOT;
            method = rawMethod.toUpperCase(locale2);
            Intrinsics.checkNotNullExpressionValue(method, "toUpperCase(...)");
        } else {
            method = "GET";
        }
        String methodName = method;
        if (!methodName.equals("GET") && !methodName.equals("HEAD")) {
            return notFoundResponse(((FileRef) routerTarget).host);
        }
        FileRef fileRef = (FileRef) routerTarget;
        String requestedFilePath = fileRef.path;
        String fileHost = fileRef.host;
        ContentSource contentSource;
        // The UI host gets its source from the supplier (chosen once per activity). The game
        // host uses the fixed source in extra.
        if (fileHost.equals("hp.studio.example")) {
            contentSource = (ContentSource) ((UiSourceSupplier) this.state).create();
        } else {
            contentSource = (ContentSource) this.extra;
        }

        InputStream inputStream = null;
        try {
            // Joins the base and the relative path, for example base "web" and "js/app.js" give
            // "web/js/app.js"; only the asset branch uses it.
            String assetPath = contentSource.basePath + "/" + requestedFilePath;
            switch (contentSource.kind) {
                case 0:
                    // A missing asset throws IOException, which is caught below and ends as a 404.
                    inputStream = ((AssetManager) contentSource.source).open(assetPath, AssetManager.ACCESS_STREAMING);
                    break;
                default:
                    // Canonicalizing collapses ".." segments, so the prefix check below sees where
                    // the file actually resolves.
                    File requestedFile = new File((File) contentSource.source, requestedFilePath);
                    String canonicalPath = requestedFile.getCanonicalPath();
                    Intrinsics.checkNotNull(canonicalPath);
                    // Only serve files that resolve inside the content root.
                    boolean insideHandledSource = StringUtils.startsWith(canonicalPath, contentSource.basePath);
                    // Directories, missing files and paths outside the root leave inputStream
                    // null, which gives a 404.
                    if (insideHandledSource && requestedFile.isFile()) {
                        inputStream = new FileInputStream(requestedFile);
                    }
                    break;
            }
        } catch (IOException e) {
            inputStream = null;
        }
        if (inputStream == null) {
            return notFoundResponse(fileHost);
        }
        // The file name is the text after the last '/', or the whole path if there is no '/'.
        String requestedFileName = StringsKt.substringAfterLast(requestedFilePath, '/', requestedFilePath);
        int extensionIndex = requestedFileName.lastIndexOf('.');
        // Requiring index > 0 makes a name like ".env" fall back to octet-stream; "lib/App.JS"
        // gives the key "js" for the MIME table.
        if (extensionIndex > 0) {
            Object extensionMappings = HttpUtils.MIME_TYPES;
            String requestedExtension = requestedFileName.substring(extensionIndex + 1);
            Intrinsics.checkNotNullExpressionValue(requestedExtension, "substring(...)");
            String extensionKey = requestedExtension.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(extensionKey, "toLowerCase(...)");
            String extensionMime = (String) ((Map) extensionMappings).get(extensionKey);
            mimeType = extensionMime != null ? extensionMime : "application/octet-stream";
        } else {
            mimeType = "application/octet-stream";
        }
        // Text-like types are declared as UTF-8; binary types get no encoding.
        String encoding = null;
        // For example, application/json matches by suffix and gets utf-8, while image/png gets no
        // encoding.
        if (StringUtils.startsWith(mimeType, "text/") || mimeType.endsWith("json") || mimeType.equals("image/svg+xml") || mimeType.equals("application/xml")) {
            encoding = "utf-8";
        }

        // HEAD gets this same response with its stream; this time the cache headers receive the
        // file path.
        return new WebResourceResponse(
                mimeType,
                encoding,
                200,
                "OK",
                HttpUtils.cacheHeaders(fileHost, requestedFilePath),
                inputStream
        );
    }

    /**
     * Lazily creates one MatchGroups bound to this holder and caches it in extra, so repeated
     * calls return the same view; this relies on extra being empty, as it is on holders made by
     * Regex.find.
     */
    public List getGroups() {
        if (((MatchGroups) this.extra) == null) {
            this.extra = new MatchGroups(this);
        }
        MatchGroups groups = (MatchGroups) this.extra;
        Intrinsics.checkNotNull(groups);
        return groups;
    }

    /**
     * Empty holder; find puts a Matcher in state.
     */
    public WebRequestHandler() {}
}
