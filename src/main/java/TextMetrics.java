/**
 * Text layout measures, which Main sets from its font at start, and the tester's switch that lets
 * '*' and the top-left corner skip levels.
 */
public final class TextMetrics {
    public static int lineHeight;
    public static int lineSpacing;
    public static boolean debugMode;
}
