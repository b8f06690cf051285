/*
 * Holds one friend of a TFC network: network, certificate, host and port are fixed when built,
 * while the reachability status can change afterwards through setStatus.
 */
package genetics.lib.resources.network.tfc;

import genetics.apps.framework.data.internal.distributed.rights.Network;
import genetics.lib.resources.network.RemoteNode;

import java.security.cert.Certificate;

/**
 * A friend in a TFC network: the certificate it proves itself with and the host and port where
 * it serves
 */
public class RemoteTFC implements RemoteNode {
	private final Network network;
	private final Certificate certificate;
	private final String host;
	private final int port;
	/**
	 * Stays Unknown until setStatus is called; TFCManager.checkRemotesAvailability sets Updating,
	 * then Online or Offline.
	 */
	private LocalStatus localStatus = LocalStatus.Unknown;

	public RemoteTFC(Network network, Certificate certificate, String host, int port) {
		this.network = network;
		this.certificate = certificate;
		this.host = host;
		this.port = port;
	}

	public Certificate getCertificate() {
		return certificate;
	}

	public int getPort() {
		return port;
	}

	@Override
	public LocalStatus getStatus() {
		return localStatus;
	}

	@Override
	public void setStatus(LocalStatus localStatus) {
		this.localStatus = localStatus;
	}

	@Override
	public String getName() {
		// Host "alpha" with port 2711 gives "alpha:2711".
		return host + ":" + port;
	}

	@Override
	public Network getNetwork() {
		return network;
	}

	@Override
	public String getIp() {
		// Returns the host exactly as it was given, so it may be a host name rather than a numeric
		// address.
		return host;
	}
}
