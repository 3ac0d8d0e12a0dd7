/*
 * Masks the values of private fields for display. The private fields are listed in the resource
 * privacy-fields.txt, one entity#field a line.
 */
package kd.taxc.bdtaxr.common.helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.stream.Collectors;

public class TaxcPrivacyHelper {

    private static final Set<String> PRIVACY_FIELDS = loadPrivacyFields();

    /**
     * Keeps the first character of a private field's value and stars the rest, so 张三 shows as
     * 张*. Other fields, and null, are returned unchanged.
     */
    public static String desensitizeByMeta(String entity, String field, String value) {
        if (value == null || value.isEmpty() || !PRIVACY_FIELDS.contains(entity + "#" + field)) {
            return value;
        }
        return value.charAt(0) + "*".repeat(value.length() - 1);
    }

    private static Set<String> loadPrivacyFields() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                TaxcPrivacyHelper.class.getResourceAsStream("/privacy-fields.txt"), StandardCharsets.UTF_8))) {
            return reader.lines().map(String::trim).filter(line -> !line.isEmpty()).collect(Collectors.toSet());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
