/*
 * Stand-in for the POP-Java library (ch.icosys.popjava), which no package registry serves.
 * Only the members this project calls; it cannot create remote objects, so
 * PopJava.isPOPJavaActive() answers false and the DIRMI path carries the jobs.
 */
package ch.icosys.popjava.core.util;

import java.net.InetAddress;

/** Who called a remote method: address, network and whether the link is trusted. */
public class POPRemoteCaller {
	private final InetAddress remote;
	private final String network;
	private final boolean secure;
	private final boolean confidenceLink;

	public POPRemoteCaller(InetAddress remote, String network, boolean secure, boolean confidenceLink) {
		this.remote = remote;
		this.network = network;
		this.secure = secure;
		this.confidenceLink = confidenceLink;
	}

	public InetAddress getRemote() {
		return remote;
	}

	public String getNetwork() {
		return network;
	}

	public boolean isSecure() {
		return secure;
	}

	public boolean isUsingConfidenceLink() {
		return confidenceLink;
	}
}
