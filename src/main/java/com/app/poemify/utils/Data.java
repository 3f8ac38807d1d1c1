/*
 * Holds fixed sample themes offered as prompt suggestions. Arrays.asList makes the list
 * fixed-size, so adding or removing entries throws UnsupportedOperationException.
 */
package com.app.poemify.utils;

import java.util.Arrays;
import java.util.List;

public class Data {
    public static final List<String> PROMPT_SUGGESTIONS = Arrays.asList(
            "A quiet sea at dawn",
            "The first snow of winter",
            "A letter never sent",
            "Autumn leaves in the wind",
            "A city asleep under the stars",
            "The smell of rain on a summer road",
            "An old friend's laughter",
            "A garden after the storm",
            "The last train home",
            "A lighthouse in the fog"
    );
}
