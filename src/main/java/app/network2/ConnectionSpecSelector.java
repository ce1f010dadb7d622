package app.network2;

import com.vivo.network.okhttp3.ConnectionSpec;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.UnknownServiceException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSocket;

import platform.PlatformHolder;

/**
 * Keeps its place in connectionSpecs between attempts, so each retry tries the next compatible
 * spec.
 */
public final class ConnectionSpecSelector {
  private final List<ConnectionSpec> connectionSpecs;
  private int nextModeIndex = 0;
  private boolean isFallbackPossible;
  private boolean isFallback;

  public ConnectionSpecSelector(List<ConnectionSpec> specs) {
    this.connectionSpecs = specs;
  }

  /**
   * Configures the supplied {@link SSLSocket} using an appropriate
   * {@link ConnectionSpec}. Returns the chosen {@link ConnectionSpec}, never {@code null}.
   *
   * @throws UnknownServiceException if the SSL connection cannot be completed because the socket
   *     does not support any of the TLS modes available
   */
  public ConnectionSpec configureSecureSocket(SSLSocket sslSocket) throws UnknownServiceException {
    ConnectionSpec tlsConfiguration = null;
    // Starts at nextModeIndex so specs already tried are skipped. nextModeIndex then points just
    // past the chosen spec.
    for (int i = nextModeIndex, size = connectionSpecs.size(); i < size; i++) {
      ConnectionSpec toEvaluate = connectionSpecs.get(i);
      if (toEvaluate.isCompatible(sslSocket)) {
        tlsConfiguration = toEvaluate;
        nextModeIndex = i + 1;
        break;
      }
    }

    if (tlsConfiguration == null) {
      throw new UnknownServiceException(
          "Unable to find acceptable protocols. isFallback=" + isFallback
              + ", modes=" + connectionSpecs
              + ", supported protocols=" + Arrays.toString(sslSocket.getEnabledProtocols()));
    }

    // Runs after nextModeIndex has moved on, so it checks only the specs after the chosen one.
    isFallbackPossible = isFallbackPossible(sslSocket);
    // isFallback is false on the first attempt and true after any connectionFailed call.
    PlatformHolder.INSTANCE.applyTls(tlsConfiguration, sslSocket, isFallback);
    return tlsConfiguration;
  }

  /** Returns {@code true} if the connection should be retried with a remaining spec after {@code e}. */
  public boolean connectionFailed(IOException e) {
    // Any future attempt to connect using this strategy will be a fallback attempt.
    isFallback = true;

    // Retry only when a later compatible spec exists and the error is an SSL handshake or SSL
    // protocol failure. Protocol errors, interruptions, certificate failures and unverified peers
    // are not retried, since another TLS mode does not change them.
    return isFallbackPossible
        && !(e instanceof ProtocolException)
        && !(e instanceof InterruptedIOException)
        && (e instanceof SSLHandshakeException == false
        || !(e.getCause() instanceof CertificateException))
        && !(e instanceof SSLPeerUnverifiedException)
        && ((e instanceof SSLHandshakeException) || (e instanceof SSLProtocolException) );
  }

  /**
   * With specs [A, B, C] and A chosen, nextModeIndex is 1, so this returns true if B or C fits the
   * socket.
   */
  private boolean isFallbackPossible(SSLSocket socket) {
    for (int i = nextModeIndex; i < connectionSpecs.size(); i++) {
      if (connectionSpecs.get(i).isCompatible(socket)) {
        return true;
      }
    }
    return false;
  }
}
