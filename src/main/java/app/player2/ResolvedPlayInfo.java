/*
 * Holds a resolved playback URL, its request headers and a volume as an immutable value with
 * field-by-field equality.
 */
package app.player2;

import java.util.Map;

public final class ResolvedPlayInfo {

    public final String url;

    public final Map<String, String> headers;

    public final float volume;

    public ResolvedPlayInfo(String url, Map<String, String> headers, float volume) {
        this.url = url;
        this.headers = headers;
        this.volume = volume;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof ResolvedPlayInfo)) {
                return false;
            }
            ResolvedPlayInfo that = (ResolvedPlayInfo) other;
            // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which
            // matches floatToIntBits in hashCode. A null url or headers throws here.
            if (!this.url.equals(that.url) || !this.headers.equals(that.headers) || Float.compare(this.volume, that.volume) != 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Equals ((url hash * 31) + headers hash) * 31 + volume bits.
        return Float.floatToIntBits(this.volume) + ((this.headers.hashCode() + (this.url.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "ResolvedPlayInfo(url=" + this.url + ", headers=" + this.headers + ", volume=" + this.volume + ")";
    }
}
