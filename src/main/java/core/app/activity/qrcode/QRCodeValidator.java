/*
 * Checks a scanned code against an optional list of accepted codes parsed from comma-separated
 * text.
 */
package core.app.activity.qrcode;

import java.util.Arrays;

/**
 * Tells whether a scanned code is one of the codes a page accepts.
 */
public class QRCodeValidator {

    /**
     * The accepted codes; null accepts every code.
     */
    public String[] acceptedCodes;

    public boolean isAccepted(String code) {
        // A null code is always refused, even when every code is accepted.
        return code != null && (acceptedCodes == null || Arrays.asList(acceptedCodes).contains(code));
    }

    /**
     * "A, B" gives {"A", "B"}; null or a blank text gives null (every code).
     */
    public String[] parseAcceptedCodes(String codes) {
        if (codes == null || codes.trim().length() == 0) {
            return null;
        }
        // Trimming first drops outer spaces, and split drops a trailing empty entry: "A, B," gives
        // {"A", "B"}.
        return codes.trim().split("\\s*,\\s*");
    }
}
