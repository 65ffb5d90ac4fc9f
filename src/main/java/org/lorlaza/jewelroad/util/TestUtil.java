/*
 * Keeps the most recently constructed instance reachable through getInstance, which returns null
 * before any is created.
 */
package org.lorlaza.jewelroad.util;

import java.util.HashMap;
import java.util.Map;

import org.andengine.entity.text.Text;

public class TestUtil {

    private Map<String, Text> textsMap = new HashMap<>();

    private static TestUtil instance;

    public TestUtil() {
        instance = this;
    }

    public static TestUtil getInstance() {
        return instance;
    }

    public void updateText(String title, String text) {
    }
}
