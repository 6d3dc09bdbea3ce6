package app.encoding;

import com.google.firebase.encoders.EncodingException;

import h8.a_2;
import h8.c_2;
import h8.e_2;
import h8.f_2;

import i8.b_2;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Builds JSON encoders from per-class registrations. A class is kept in at most one of the two
 * maps: registering it as an object encoder drops its value encoder, and the reverse. A later
 * registration for the same class replaces the earlier one.
 */
public final class JsonEncoderBuilder implements b_2<JsonEncoderBuilder> {
  /**
   * Default fallback: encoding any object whose class has no registered encoder fails with an
   * EncodingException naming that class.
   */
  private static final c_2<Object> DEFAULT_ENCODER =
      (obj, ctx) -> {
        throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
      };
  private static final e_2<String> STRING_ENCODER = (str, ctx) -> ctx.d(str);
  private static final e_2<Boolean> BOOLEAN_ENCODER = (bool, ctx) -> ctx.e(bool);

  private final Map<Class<?>, c_2<?>> objectEncoders = new HashMap<>();
  private final Map<Class<?>, e_2<?>> valueEncoders = new HashMap<>();
  private c_2<Object> fallbackEncoder = DEFAULT_ENCODER;
  private boolean ignoreNullValues;

  public JsonEncoderBuilder() {
    ignoreNullValues = false;
    registerValueEncoder(String.class, STRING_ENCODER);
    registerValueEncoder(Boolean.class, BOOLEAN_ENCODER);
    // DATE_ENCODER is declared further down but is static, so it is already set when any
    // constructor runs.
    registerValueEncoder(Date.class, DATE_ENCODER);
  }

  /** Configures {@link JsonEncoderBuilder} with the given configurator. */
  public JsonEncoderBuilder configure(i8.a_2 configurator) {
    configurator.a(this);
    return this;
  }

  /**
   * Sets the flag that is handed to the writer created by {@link #createObjectWriter()}.
   *
   * @param ignoreNullValues - true if null values should be ignored when encoding an object.
   */
  public JsonEncoderBuilder setIgnoreNullValues(boolean ignoreNullValues) {
    this.ignoreNullValues = ignoreNullValues;
    return this;
  }

  /**
   * Registers an object encoder for the given {@link Class} type and drops any value encoder
   * registered for it.
   */
  @Override
  public <T> JsonEncoderBuilder a(
      Class<T> clazz, c_2<? super T> encoder) {
    objectEncoders.put(clazz, encoder);
    valueEncoders.remove(clazz);
    return this;
  }

  /**
   * Registers a value encoder for the given {@link Class} type and drops any object encoder
   * registered for it.
   */
  public <T> JsonEncoderBuilder registerValueEncoder(
      Class<T> clazz, e_2<? super T> encoder) {
    valueEncoders.put(clazz, encoder);
    objectEncoders.remove(clazz);
    return this;
  }

  /** @return An encoder that writes the object out to a string or a Writer. */
  public a_2 createObjectWriter() {
    return new a_2() {
      @Override
      public String a(Object object) {
        StringWriter writer = new StringWriter();
        try {
          // StringWriter does no I/O of its own. If an IOException still escapes, whatever was
          // written before it is returned.
          b(object, writer);
        } catch (IOException ignored) {
        }
        return writer.toString();
      }

      @Override
      public void b(Object object, Writer writer) throws IOException {
        // The maps, fallback and null flag are read from the builder on each call, so later
        // changes to the builder reach writers already handed out.
        JsonWriter jsonWriter = new JsonWriter(
            writer, objectEncoders, valueEncoders, fallbackEncoder, ignoreNullValues);
        jsonWriter.writeObject(object, false);
        jsonWriter.finish();
      }
    };
  }

  private static final class DateEncoder implements e_2<Date> {
    /**
     * Output is UTC with milliseconds and a literal Z suffix. Locale.US keeps the digits ASCII
     * whatever the device locale.
     */
    private static final DateFormat isoFormat =
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    static {
      isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void a(Date date, f_2 ctx) throws IOException {
      ctx.d(isoFormat.format(date));
    }
  }

  private static final DateEncoder DATE_ENCODER = new DateEncoder();

}
