/*
 * Stand-in for the store's till, which prints the QR codes the app scans. A QR text is Base64 of
 * the UTF-8 details joined by "!", as Constants.decryptQR reads it:
 *   REG 0007 <loyaltyCode> <card> <name>
 *   POS 0007 <store> <till> <receipt> <dd/MM/yyyy> <amount>
 *   RED 0007 <store> <till> <coupon> <dd/MM/yyyy> <points>
 * Run: java stubs/run/standin/Till.java REG 0007 LC1001 CARD77 "Jane Doe"
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Till {

    public static String qr(String... fields) {
        return Base64.getEncoder().encodeToString(String.join("!", fields).getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) {
        System.out.println(qr(args));
    }
}
