/*
 * Classifies asset file names by case-insensitive suffix into images, narration audio, tap audio
 * and layer images, and reads a page number from names that start with "page". Each helper is
 * static and independent, sharing only the constant suffix tables.
 */
package com.lanvinor.storybook;

import java.util.Locale;

public class Utils {

    /**
     * Entries must stay lowercase, because they are compared against the lowercased file name.
     */
    private static final String imageSuffixes[] = {".jpeg", ".jpg"};
    private static final String audioSuffixes[] = {"_narrate.mp3"};
    private static final String tapAudioSuffixes[] = {"_tap.mp3"};
    private static final String layerSuffixes[] = {"_layer.png"};

    public static boolean isImage(String fileName) {
        boolean result = false;
        for (String e: imageSuffixes) {
            // A fixed English locale keeps ".JPG" matching ".jpg" whatever the device locale is; a
            // null name throws here.
            if (fileName.toLowerCase(Locale.ENGLISH).endsWith(e)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static boolean isAudioFile(String fileName) {
        boolean result = false;
        for (String e: audioSuffixes) {
            if (fileName.toLowerCase(Locale.ENGLISH).endsWith(e)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static boolean isTapAudioFile(String fileName) {
        boolean result = false;
        for (String e: tapAudioSuffixes) {
            if (fileName.toLowerCase(Locale.ENGLISH).endsWith(e)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static boolean isLayerImage(String fileName) {
        boolean result = false;
        for (String e: layerSuffixes) {
            if (fileName.toLowerCase(Locale.ENGLISH).endsWith(e)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static int getPageNumber(String fileName) {
        int pageNumber = -1;
        // Unlike the suffix checks, this prefix test is case-sensitive, so "Page3" yields -1.
        if (fileName.startsWith("page")) {
            try {
                // Everything after "page" must parse as a whole integer: "page3" gives 3, while
                // "page3.jpg" throws and leaves -1.
                pageNumber = Integer.parseInt(fileName.substring(4));
            }
            catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }
        return pageNumber;
    }
}
