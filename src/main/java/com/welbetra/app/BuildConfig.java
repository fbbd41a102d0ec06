package com.welbetra.app;

/**
 * The build's constants and settings, as the Android Gradle plugin would generate them. Each URL is
 * a setting: a system property of the same name (for example {@code welbetra.api_base_url})
 * overrides its default, as runs and tests do to point the app at the stub backend.
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "com.welbetra.app";
  public static final String VERSION_NAME = "1.1.0";
  public static final int VERSION_CODE = 1;

  /** Firebase Messaging is present (stubs/firebase stands in for it here). */
  public static final boolean FCM_AVAILABLE = true;

  /** Base URL of the app's API, without a trailing slash. */
  public static final String API_BASE_URL =
      System.getProperty("welbetra.api_base_url", "https://backend.example");

  /** The sign-in service (password recovery, Google sign-in). */
  public static final String SUPABASE_URL =
      System.getProperty("welbetra.supabase_url", "https://auth.backend.example");

  /** The sign-in service's public anon key. */
  public static final String SUPABASE_ANON_KEY =
      System.getProperty("welbetra.supabase_anon_key", "public-anon-key");

  /** Where the app's update manifest is published. */
  public static final String UPDATE_MANIFEST_URL =
      System.getProperty("welbetra.update_manifest_url", "https://backend.example/app/update.json");

  private BuildConfig() {}
}
