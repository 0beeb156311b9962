/*
 * Gives callers a body whose source() wraps the delegate's source once. The wrapper counts bytes
 * as they are read and reports every read to the listener with the running total, the delegate's
 * content length and an end-of-stream flag.
 */
package app.http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 包装 ResponseBody，读取时回调下载进度
 */
public class ProgressResponseBody extends ResponseBody {

	public interface ProgressListener {
		void onProgress(long currentSize, long maxSize, boolean done);
	}

	private final ResponseBody wrapped;
	private final ProgressListener listener;
	private BufferedSource buffered;
	public ProgressResponseBody(ResponseBody wrapped, ProgressListener listener) {
		this.wrapped = wrapped;
		this.listener = listener;
	}

	private Source wrapSource(Source source) {
		return new ForwardingSource(source) {
			long totalBytes = 0;
			@Override
			public long read(Buffer sink, long byteCount) throws IOException {
				long bytesRead = super.read(sink, byteCount);
				// A read returns -1 at end of stream; it is not added, so the total equals the
				// bytes delivered.
				totalBytes += bytesRead != -1 ? bytesRead : 0;
				// Content length may be -1 when unknown. The final -1 read still reports, with
				// done set to true.
				listener.onProgress(totalBytes,wrapped.contentLength(), bytesRead == -1);
				return bytesRead;
			}
		};
	}

	@Override
	public MediaType contentType() {
		return wrapped.contentType();
	}

	@Override
	public long contentLength() {
		return wrapped.contentLength();
	}

	@Override
	public BufferedSource source() {
		// Caching the wrapper keeps one counter per body, so repeated source() calls share one
		// running total.
		if (null == buffered) {
			buffered = Okio.buffer(wrapSource(wrapped.source()));
		}
		return buffered;
	}


}
