package bidi;

import android.text.SpannableStringBuilder;

import java.util.Locale;

/**
 * Wraps text in Unicode BiDi embedding controls and marks, so it keeps its own direction inside a
 * context of the opposite direction.
 */
public final class TextDirectionFormatter {

    // Unicode BiDi control characters as Strings.
    private static final String LRM_STRING = Character.toString('\u200e');
    private static final String RLM_STRING = Character.toString('\u200f');

    static final TextDirectionHeuristic DEFAULT_TEXT_DIRECTION_HEURISTIC =
            TextDirectionHeuristics.DEFAULT;

    /**
     * Shared instances for the default settings (flags 2, default heuristic). Builder.build
     * returns these instead of allocating, and they hold only final fields.
     */
    static final TextDirectionFormatter LTR_INSTANCE =
            new TextDirectionFormatter(false /* LTR context */, 2, DEFAULT_TEXT_DIRECTION_HEURISTIC);
    static final TextDirectionFormatter RTL_INSTANCE =
            new TextDirectionFormatter(true /* RTL context */, 2, DEFAULT_TEXT_DIRECTION_HEURISTIC);

    private final boolean isRtlContext;

    /**
     * Bit 2 enables stereo reset; it is the only bit read.
     */
    private final int flags;
    private final TextDirectionHeuristic defaultTextDirectionHeuristic;

    /* package */ TextDirectionFormatter(boolean isRtlContext, int flags,
                                         TextDirectionHeuristic defaultTextDirectionHeuristic) {
        this.isRtlContext = isRtlContext;
        this.flags = flags;
        this.defaultTextDirectionHeuristic = defaultTextDirectionHeuristic;
    }

    private static int getEntryDirection(CharSequence str) {
        return new DirectionalityEstimator(str, false /* isHtml*/).estimateEntryDirection();
    }

    private static int getExitDirection(CharSequence str) {
        return new DirectionalityEstimator(str, false /* isHtml*/).estimateExitDirection();
    }

    /**
     * Reads the default locale on every call, so a locale change is picked up by the next call.
     */
    public static TextDirectionFormatter getInstance() {
        return new Builder().build();
    }

    /* package */ static boolean isRtlLocale(Locale locale) {
        // 1 is the right-to-left layout direction
        return (LocaleLayout.getLayoutDirection(locale) == 1);
    }

    /**
     * Returns the Unicode BiDi mark matching the context direction (LRM or RLM) if the given
     * string's direction or the direction of its end is opposite to the context's direction.
     * Otherwise returns the empty string.
     */
    private String getTrailingMark(CharSequence str, TextDirectionHeuristic heuristic) {
        // unicodeWrap passes RTL or LTR according to its own estimate for the whole string. The
        // exit direction also catches a string whose end runs against the context.
        final boolean isRtl = heuristic.isRtl(str, 0, str.length());
        if (!isRtlContext && (isRtl || getExitDirection(str) == 1)) {
            return LRM_STRING;
        } else if (isRtlContext && (!isRtl || getExitDirection(str) == -1)) {
            return RLM_STRING;
        } else {
            return "";
        }
    }

    /**
     * Returns the Unicode BiDi mark matching the context direction (LRM or RLM) if the given
     * string's direction or the direction of its start is opposite to the context's direction.
     * Otherwise returns the empty string.
     */
    private String getLeadingMark(CharSequence str, TextDirectionHeuristic heuristic) {
        final boolean isRtl = heuristic.isRtl(str, 0, str.length());
        if (!isRtlContext && (isRtl || getEntryDirection(str) == 1)) {
            return LRM_STRING;
        } else if (isRtlContext && (!isRtl || getEntryDirection(str) == -1)) {
            return RLM_STRING;
        } else {
            return "";
        }
    }

    public boolean isStereoResetEnabled() {
        return (flags & 2) != 0;
    }

    /**
     * Wraps the text as {@link #unicodeWrap(CharSequence, TextDirectionHeuristic, boolean)} does,
     * using the default text direction heuristic and treating the text as isolated.
     */
    public CharSequence unicodeWrap(CharSequence str) {
        return unicodeWrap(str, defaultTextDirectionHeuristic, true);
    }

    /**
     * Wraps the text as {@link #unicodeWrap(String, TextDirectionHeuristic, boolean)} does,
     * using the default text direction heuristic and treating the text as isolated.
     */
    public String unicodeWrap(String str) {
        return unicodeWrap(str, defaultTextDirectionHeuristic, true);
    }

    /**
     * Returns the text embedded in RLE (U+202B) or LRE (U+202A) and PDF (U+202C) when its direction,
     * as found by the heuristic, differs from the context's direction.
     *
     * If isolate is set, a Unicode BiDi mark of the context's direction is appended where needed,
     * and, if stereo reset is enabled, also prepended where needed.
     *
     * @param str The input text
     * @param heuristic The {@link TextDirectionHeuristic} to be used for bidi
     *                  directionality detection
     * @param isolate Whether to regard this text as isolated from contiguous
     *                text for directionality resolution
     * @return The wrapped text, or null if the input text is null.
     */
    public CharSequence unicodeWrap(CharSequence str, TextDirectionHeuristic heuristic,
                                    boolean isolate) {
        if (str == null) return null;

        final boolean isRtl = heuristic.isRtl(str, 0, str.length());

        SpannableStringBuilder result = new SpannableStringBuilder();

        // The leading mark needs both stereo reset and isolation; the trailing mark needs only
        // isolation.
        if (isStereoResetEnabled() && isolate) {
            result.append(getLeadingMark(str,
                    isRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR));
        }

        // Example: in an LTR context, text the heuristic finds RTL is wrapped as RLE, text, PDF,
        // and any LRM marks sit outside that wrapper. Text matching the context gets no embedding.
        if (isRtl != isRtlContext) {
            result.append(isRtl ? '\u202b' : '\u202a');
            result.append(str);
            result.append('\u202c');
        } else {
            result.append(str);
        }

        if (isolate) {
            result.append(getTrailingMark(str,
                    isRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR));
        }

        // A SpannableStringBuilder is returned so that spans on the input survive.
        return result;
    }

    /**
     * String form of {@link #unicodeWrap(CharSequence, TextDirectionHeuristic, boolean)}.
     *
     * @param str The input text
     * @param heuristic The {@link TextDirectionHeuristic} to be used for bidi
     *                  directionality detection
     * @param isolate Whether to regard this text as isolated from contiguous
     *                text for directionality resolution
     * @return The wrapped text, or null if the input text is null.
     */
    public String unicodeWrap(String str, TextDirectionHeuristic heuristic, boolean isolate) {
        if (str == null) return null;

        return unicodeWrap((CharSequence) str, heuristic, isolate).toString();
    }

    public static final class Builder {
        private boolean isRtlContext;
        private int flags;
        private TextDirectionHeuristic textDirectionHeuristic;

        /**
         * Initializes a builder for a {@link TextDirectionFormatter} object with the following
         * default settings:
         *   1. the context directionality is set to the directionality of the locale returned by
         *      {@code Locale.getDefault()}, i.e. LTR or RTL
         *   2. stereo reset is set to enabled
         *   3. the default text direction heuristic is used.
         */
        public Builder() {
            initialize(isRtlLocale(Locale.getDefault()));
        }

        private static TextDirectionFormatter pickInstance(boolean isRtlContext) {
            return isRtlContext ? RTL_INSTANCE : LTR_INSTANCE;
        }

        private void initialize(boolean isRtlContext) {
            this.isRtlContext = isRtlContext;
            textDirectionHeuristic = DEFAULT_TEXT_DIRECTION_HEURISTIC;
            flags = 2;
        }

        /**
         * Returns a {@link TextDirectionFormatter} instance with settings matching those of the builder.
         */
        public TextDirectionFormatter build() {
            // Default settings map to the two shared instances; any other settings get a new
            // formatter.
            if ((flags == 2) && (textDirectionHeuristic == DEFAULT_TEXT_DIRECTION_HEURISTIC)) {
                return pickInstance(isRtlContext);
            }
            return new TextDirectionFormatter(isRtlContext, flags, textDirectionHeuristic);
        }

    }

    private static class DirectionalityEstimator {

        /**
         * 1792 entries (0x700), one per char below U+0700. Higher chars are looked up on every
         * call.
         */
        private static final byte[] CHAR_TYPE_CACHE = new byte[1792];

        private static byte getCachedDirectionality(char c) {
            return c < 0x700 ? CHAR_TYPE_CACHE[c] : Character.getDirectionality(c);
        }

        private final CharSequence text;
        private final boolean isHtml;
        private final int length;

        private int pos;
        private char lastChar;

        static {
            for (int i = 0; i < CHAR_TYPE_CACHE.length; i++) {
                CHAR_TYPE_CACHE[i] = Character.getDirectionality(i);
            }
        }

        DirectionalityEstimator(CharSequence text, boolean isHtml) {
            this.text = text;
            this.isHtml = isHtml;
            this.length = text.length();
        }

        /**
         * Skips backward over an HTML character entity reference ending with {@code ';'}.
         * If a {@code '&'} is found before any earlier {@code ';'}, returns whitespace
         * directionality; otherwise restores the position and returns other-neutral directionality.
         */
        private byte skipEntityBackward() {
            final int initialPos = pos;
            char c;
            do {
                if (pos <= 0) {
                    break;
                }
                c = lastChar = text.charAt(--pos);
                if (c == '&') {
                    return Character.DIRECTIONALITY_WHITESPACE;
                }
            } while (c != ';');
            // No '&' was found before the previous ';' or the start, so this ';' did not end an
            // entity. Restore the position and treat it as a neutral.
            pos = initialPos;
            lastChar = ';';
            return Character.DIRECTIONALITY_OTHER_NEUTRALS;
        }

        /**
         * Skips forward past the next {@code ';'} of an HTML character entity reference, or to the
         * end of the text. Always returns whitespace directionality.
         */
        private byte skipEntityForward() {
            while (pos < length && (lastChar = text.charAt(pos++)) != ';');
            return Character.DIRECTIONALITY_WHITESPACE;
        }

        /**
         * Skips backward over an HTML tag ending with {@code '>'}, skipping quoted parts.
         * If its {@code '<'} is found, returns whitespace directionality; otherwise restores the
         * position and returns other-neutral directionality.
         */
        private byte skipTagBackward() {
            final int initialPos = pos;
            char c;
            while (true) {
                if (pos <= 0) {
                    break;
                }
                c = lastChar = text.charAt(--pos);
                if (c == '<') {
                    return Character.DIRECTIONALITY_WHITESPACE;
                } else if (c == '>') {
                    // A '>' before any '<' means the starting '>' did not close a tag, so fall
                    // through to the restore.
                    break;
                } else if (c == '"' || c == '\'') {  // c is a quote, skip to the matching quote
                    // Quoted attribute values are skipped whole, so a '<' or '>' inside them does
                    // not end the tag.
                    char q = c;
                    while (pos > 0 && (lastChar = text.charAt(--pos)) != q);
                }
            }
            pos = initialPos;
            lastChar = '>';
            return Character.DIRECTIONALITY_OTHER_NEUTRALS;
        }

        /**
         * Skips forward over an HTML tag starting with {@code '<'}, skipping quoted parts.
         * If its {@code '>'} is found, returns whitespace directionality; otherwise restores the
         * position and returns other-neutral directionality.
         */
        private byte skipTagForward() {
            final int initialPos = pos;
            char c;
            while (pos < length) {
                c = text.charAt(pos++);
                lastChar = c;
                if (c == '>') {
                    return Character.DIRECTIONALITY_WHITESPACE;
                } else if (c == '"' || c == '\'') {  // c is a quote, skip to the matching quote
                    char q = c;
                    while (pos < length && (lastChar = text.charAt(pos++)) != q);
                }
            }
            pos = initialPos;
            lastChar = '<';
            return Character.DIRECTIONALITY_OTHER_NEUTRALS;
        }

        /**
         * Returns the directionality of the character before the current index and moves the index
         * back over it. A surrogate pair counts as one character; for HTML, tags and character
         * entity references are skipped.
         */
        byte previousDirectionality() {
            // Requires pos > 0; both backward scans check this before each call.
            lastChar = text.charAt(pos - 1);
            // A low surrogate ends a pair, so the whole code point is read and skipped, bypassing
            // the cache and HTML checks. An unpaired one moves back by a single char.
            if (Character.isLowSurrogate(lastChar)) {
                int codepoint = Character.codePointBefore(text, pos);
                pos -= Character.charCount(codepoint);
                return Character.getDirectionality(codepoint);
            }
            pos--;
            byte dir = getCachedDirectionality(lastChar);
            if (isHtml) {  // for HTML, we need to ignore tags and character entity references.
                if (lastChar == '>') {
                    dir = skipTagBackward();
                } else if (lastChar == ';') {
                    dir = skipEntityBackward();
                }
            }
            return dir;
        }

        /**
         * Returns the directionality of the character at the current index and moves the index
         * forward over it. A surrogate pair counts as one character; for HTML, tags and character
         * entity references are skipped.
         */
        byte nextDirectionality() {
            // Requires pos < length. A high surrogate starts a pair that is read as one code
            // point.
            lastChar = text.charAt(pos);
            if (Character.isHighSurrogate(lastChar)) {
                int codepoint = Character.codePointAt(text, pos);
                pos += Character.charCount(codepoint);
                return Character.getDirectionality(codepoint);
            }
            pos++;
            byte dir = getCachedDirectionality(lastChar);
            if (isHtml) { // for HTML, we need to ignore tags and character entity references.
                if (lastChar == '<') {
                    dir = skipTagForward();
                } else if (lastChar == '&') {
                    dir = skipEntityForward();
                }
            }
            return dir;
        }

        /**
         * Estimates the direction of the start of the text from its first strong character and the
         * embeddings around it.
         *
         * @return -1 for LTR, 1 for RTL, 0 if no direction is found.
         */
        int estimateEntryDirection() {
            // embeddingLevel counts embeddings opened so far. strongLevel is the level of the
            // first content found inside one. lastStrong is the direction of the innermost
            // embedding still open, or 0 after a PDF.
            int embeddingLevel = 0;
            int lastStrong = 0;
            int strongLevel = 0;
            pos = 0;
            while (pos < length && strongLevel == 0) {
                byte dir = nextDirectionality();
                switch (dir) {
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                        // A strong character outside every embedding decides the result at once.
                        if (embeddingLevel == 0) {
                            return 1;
                        }
                        strongLevel = embeddingLevel;
                        break;

                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                        if (embeddingLevel == 0) {
                            return -1;
                        }
                        strongLevel = embeddingLevel;
                        break;

                    case Character.DIRECTIONALITY_BOUNDARY_NEUTRAL:
                        break;

                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                        embeddingLevel++;
                        lastStrong = 1;
                        break;

                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                        embeddingLevel++;
                        lastStrong = -1;
                        break;

                    case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
                        embeddingLevel--;
                        lastStrong = 0;
                        break;

                    // Any other character, neutrals included, counts as content. At level 0 this
                    // leaves strongLevel at 0, so the scan goes on.
                    default:
                        strongLevel = embeddingLevel;
                        break;
                }
            }
            if (strongLevel == 0) return 0;
            // The embedding holding the content is still the one last opened, so its direction is
            // the answer.
            if (lastStrong != 0) return lastStrong;
            // Look back for the embedding that holds the first non-empty level
            while (pos > 0) {
                // Example: for LRE, RLE, PDF, x the forward scan stops at x with strongLevel 1 and
                // lastStrong 0. Scanning back, PDF raises the level to 2 and RLE lowers it to 1.
                // LRE then matches and gives -1.
                switch (previousDirectionality()) {
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                        if (strongLevel == embeddingLevel) {
                            return -1;
                        }
                        embeddingLevel--;
                        break;
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                        if (strongLevel == embeddingLevel) {
                            return 1;
                        }
                        embeddingLevel--;
                        break;
                    case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
                        embeddingLevel++;
                        break;
                }
            }
            return 0;
        }

        /**
         * Estimates the direction of the end of the text, scanning it backward.
         *
         * @return -1 for LTR, 1 for RTL, 0 if no direction is found.
         */
        int estimateExitDirection() {
            // Scans from the end. Going backward, a PDF opens an embedding and raises the level,
            // while an opener closes one. lastNonEmptyLevel is the level of the last content
            // found.
            int embeddingLevel = 0;
            int lastNonEmptyLevel = 0;
            pos = length;
            while (pos > 0) {
                byte dir = previousDirectionality();
                switch (dir) {
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                        if (embeddingLevel == 0) {
                            return 1;
                        }
                        if (lastNonEmptyLevel == 0) {
                            lastNonEmptyLevel = embeddingLevel;
                        }
                        break;

                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                        if (embeddingLevel == 0) {
                            return -1;
                        }
                        if (lastNonEmptyLevel == 0) {
                            lastNonEmptyLevel = embeddingLevel;
                        }
                        break;

                    case Character.DIRECTIONALITY_BOUNDARY_NEUTRAL:
                        break;

                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                        // The opener of the embedding holding the last content gives the
                        // direction. For a, RLE, b, PDF the result is 1 from the RLE, whatever b's
                        // own direction.
                        if (lastNonEmptyLevel == embeddingLevel) {
                            return -1;
                        }
                        embeddingLevel--;
                        break;

                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                        if (lastNonEmptyLevel == embeddingLevel) {
                            return 1;
                        }
                        embeddingLevel--;
                        break;

                    case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
                        embeddingLevel++;
                        break;

                    // Neutrals inside an embedding count as content, unlike boundary neutrals,
                    // which are skipped.
                    default:
                        if (lastNonEmptyLevel == 0) {
                            lastNonEmptyLevel = embeddingLevel;
                        }
                        break;
                }
            }
            return 0;
        }
    }
}
