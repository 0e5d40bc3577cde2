package ink.kalem;

@SuppressWarnings("all")
public final class BuildConfig {
}
