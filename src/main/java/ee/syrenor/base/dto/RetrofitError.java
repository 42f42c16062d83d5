package ee.syrenor.base.dto;

import java.io.IOException;
import java.lang.annotation.Annotation;

import retrofit2.Retrofit;
import retrofit2.Response;

/**
 * An exception which occurred while communicating to a server.
 * <p>
 * A {@linkplain #getKind() kind} property is exposed to differentiate the major types without
 * resorting to {@code instanceof}
 */
public class RetrofitError extends RuntimeException {

	private static final long serialVersionUID = 6814066472619372840L;

	/**
	 * The message joins the status and reason with a space, e.g. 404 and "Not Found" give "404 Not
	 * Found". The converter is accepted but not used here.
	 */
	public static RetrofitError httpError(String url, Response response, Retrofit converter) {
		String message = response.code() + " " + response.message();
		return new RetrofitError(message, url, response, Kind.HTTP, null);
	}

	public static RetrofitError networkError(String url, IOException exception) {
		// Network and unexpected errors keep the cause but never hold a response, so getResponse()
		// returns null for them.
		return new RetrofitError(exception.getMessage(), url, null, Kind.NETWORK, exception);
	}

	public static RetrofitError unexpectedError(String url, Throwable exception) {
		return new RetrofitError(exception.getMessage(), url, null, Kind.UNEXPECTED, exception);
	}

	/**
	 * Leaves the URL null, so getUrl() may return null for this kind.
	 */
	public static RetrofitError unexpectedError(Throwable exception) {
		return unexpectedError(null, exception);
	}

	/**
	 * Identifies the event kind which triggered a {@link RetrofitError}.
	 */
	public static enum Kind {
		/** An {@link IOException} occurred while communicating to the server. */
		NETWORK,
		/** An HTTP error response was received from the server. */
		HTTP,
		/** An internal error occurred while attempting to execute a request. */
		UNEXPECTED
	}

	private final String url;
	private final Response response;
	private final Kind kind;

	/**
	 * Package-private: build instances through the static factories so that kind and response stay
	 * consistent.
	 */
	RetrofitError(String message, String url, Response response, Kind kind, Throwable exception) {
		super(message, exception);
		this.url = url;
		this.response = response;
		this.kind = kind;
	}

	/** The request URL which produced the error. */
	public String getUrl() {
		return url;
	}

	/** Response object containing status code, headers, body, etc. */
	public Response getResponse() {
		return response;
	}

	/** The event kind which triggered this error. */
	public Kind getKind() {
		return kind;
	}

	/**
	 * HTTP error response body converted to the specified {@code type}. {@code null} if there is no
	 * response.
	 *
	 * @throws RuntimeException (various) if the response body cannot be converted to {@code type}
	 * using the registered converter.
	 */
	public <T> T getErrorBodyAs(Class<T> type, Retrofit converter) throws IOException {
		// No response, or a response without an error body, yields null instead of calling the
		// converter.
		if (response == null || response.errorBody() == null) {
			return null;
		}
		// Converts with no annotations; conversion failures propagate to the caller.
		return converter.<T>responseBodyConverter(type, new Annotation[0]).convert(response.errorBody());
	}
}
