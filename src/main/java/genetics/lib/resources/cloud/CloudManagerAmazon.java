/*
 * Manages EC2 nodes through jclouds and keeps the lighthouse's cloud remotes in step with them.
 * Nodes are created in a group named by the config UUID, and listing and stopping only touch nodes
 * whose name starts with that UUID. Each public IP of a live node is registered with the
 * lighthouse as a Cloud remote with one DIRMI access point, and the IPs of destroyed nodes are
 * removed. Each operation opens its own compute context and closes it before returning.
 */
package genetics.lib.resources.cloud;

import com.google.common.base.Predicate;

import genetics.apps.framework.data.internal.config.FrameWorkConfig;
import genetics.lib.resources.network.RemoteGensearchNGS;
import genetics.lib.resources.network.lighthouse.GensearchLighthouse;
import genetics.lib.resources.network.lighthouse.GensearchNGSAccessPoint;
import genetics.lib.tools.Utils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jclouds.ContextBuilder;
import org.jclouds.aws.ec2.compute.AWSEC2TemplateOptions;
import org.jclouds.compute.ComputeService;
import org.jclouds.compute.ComputeServiceContext;
import org.jclouds.compute.RunNodesException;
import org.jclouds.compute.domain.ComputeMetadata;
import org.jclouds.compute.domain.NodeMetadata;
import org.jclouds.compute.domain.OsFamily;
import org.jclouds.compute.domain.Template;

public class CloudManagerAmazon implements CloudManager {

	/**
	 * Sizes offered for new nodes; the id is passed as the hardware id of the template, and the
	 * price is in thousandths of a dollar per hour.
	 */
	public static enum MachineType {
		
		Tiny("Tiny", "t2.micro", 13),
		Normal("Minimal","m3.large", 133),
		Big("Normal","c3.xlarge", 210),
		Huge("Big", "c3.2xlarge", 420);
		
		private final String name;
		private final int price;
		private final String id;
		/**
		 * The constructor takes name, id, price in that order, which differs from the field order
		 * above.
		 */
		private MachineType(String name, String id, int price) {
			this.name = name;
			this.price = price;
			this.id = id;
		}
		
		@Override
		public String toString() {
			// Converts the stored price to dollars, so Tiny prints as "Tiny 0.013$/h".
			return name+" "+price*1.0/1000.0+"$/h";
		}
	}
	
	private static final String IMAGE_ID = "eu-west-1/ami-a98ce8da";
	 
	private static final String REGION = "eu-west-1";
	
	/**
	 * Authorized on every node created by createInstances, so the matching private key can log
	 * into them.
	 */
	private static final String PUBLIC_KEY = "ssh-rsa AAAAB3NzaC1yc2EAAAADAQABAAABAQCLGxTqQxdSf8pDlxClITGgMK3sVD3doFulLgsA6jBWg4dDJ91wwKmW/B1O4VQI6C0maabvq4dn370OCW6Mwu50EcLz+Xyv0j15sQE9Pl4u7r7M3BK/Fv8BR/bg+5iCbblJvUMgheJPYlcC/m8s8aRGwaprcZOW4vK1jUj4W6aCWq5/4odGRhmYO0NOXb/lTrFZJXdx/vrfkYu9jKsQ6EdQ9t1fV5dTt8ZjGBFXJyBaHWMDo+U25HQ27mclhhQV5rjiJE/xExyX80hLnBhlGgs6LhlfaKDVgtheVeOAKVqNg5o1m6mOZ7b34g8YpnfxpqVWABtxwuW3uMXWHyBZh81N";
	
	private final FrameWorkConfig config;
	private final GensearchLighthouse lighthouse;
	
	public CloudManagerAmazon(FrameWorkConfig config, GensearchLighthouse lighthouse) {
		this.config = config;
		this.lighthouse = lighthouse;
	}
	
	
	/**
	 * Each call builds a new context from the configured AWS user and secret; the caller owns it
	 * and must close it.
	 */
	private ComputeServiceContext createComputeContext() {
		ComputeServiceContext context = ContextBuilder.newBuilder("aws-ec2")
				  .credentials(this.config.getAwsUser(), this.config.getAwsSecret())
				  .buildView(ComputeServiceContext.class);
		return context;
	}

	/**
	 * A new list is built on every call, holding one DIRMI access point on port 2415, and is
	 * handed to the lighthouse for each registered IP.
	 */
	private List<GensearchNGSAccessPoint> getAccessPoint() {
		List<GensearchNGSAccessPoint> accessPoints = new ArrayList<>();
		accessPoints.add(new GensearchNGSAccessPoint(GensearchNGSAccessPoint.ServiceType.DIRMI, 
				2415));
		return accessPoints;
	}
	/**
	 * Returns at once; the lookup and registration run on a new thread, so remotes appear in the
	 * lighthouse later.
	 */
	@Override
	public void retrieveInstances() {
		
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				ComputeServiceContext context = createComputeContext();
				ComputeService computeService = context.getComputeService();
				try {
				Set< ? extends ComputeMetadata> nodes = computeService.listNodes();
				for (ComputeMetadata node : nodes) {
					
					// Nodes without a name, or from another UUID, are skipped.
					if (node.getName() != null &&
							node.getName().startsWith(config.getUUID())) {
						NodeMetadata meta = computeService.getNodeMetadata(node.getId());
						// Only running or still-starting nodes are registered; stopped or
						// terminated ones are ignored.
						if (meta.getStatus() == NodeMetadata.Status.RUNNING || 
								meta.getStatus() == NodeMetadata.Status.PENDING) {
							for (String ip : meta.getPublicAddresses()) {
								try {
									lighthouse.addRemoteManually(ip, RemoteGensearchNGS.Type.Cloud, getAccessPoint());
								} catch (UnknownHostException e) {
									Utils.logException(e);
								}
							}
						}
					}
				}
				} finally {
					// Closed in finally so the context is released even when listing nodes throws.
					context.close();
				}
			}
		});
		
		t.start();
		
	}
	

	/**
	 * Prints the elapsed milliseconds after each step; on any failure it returns an empty list
	 * after closing the context.
	 */
	@Override
	public List<String> createInstances(MachineType type, int count) {
		long time = System.currentTimeMillis();
		ComputeServiceContext context = createComputeContext();
		System.out.println("Create compute service "+(System.currentTimeMillis()-time));
		time = System.currentTimeMillis();
		ComputeService computeService = context.getComputeService();
		System.out.println("Create template "+(System.currentTimeMillis()-time));
		time = System.currentTimeMillis();
		Template template;
		// Fails if the image or hardware id is not offered; the error is logged and no nodes are
		// started.
		try {
			template = computeService.templateBuilder()
				.osFamily(OsFamily.LINUX)
				.locationId("eu-west-1")
				.imageId(IMAGE_ID)
				.hardwareId(type.id)
				.build();
		} catch (Exception e) {
			Utils.logException(e);
			context.close();
			return Collections.emptyList();
		}
		System.out.println("A "+(System.currentTimeMillis()-time));
		time = System.currentTimeMillis();
		// Puts nodes in the configured security group, installs the public key and tags them with
		// the group as Client metadata.
		AWSEC2TemplateOptions ec2Options = template.getOptions().as(AWSEC2TemplateOptions.class);
		ec2Options.securityGroupIds(new String[]{this.config.getAwsGroup()});
		ec2Options.authorizePublicKey(PUBLIC_KEY);
		ec2Options.userMetadata("Client", this.config.getAwsGroup());
		
		System.out.println("Create nodes "+(System.currentTimeMillis()-time));
		
		
		time = System.currentTimeMillis();
		try {
			List<String> nodeIps = new ArrayList<>();
			// The group name is the config UUID, which is the prefix retrieveInstances and
			// stopInstances filter on.
			Set< ? extends NodeMetadata> nodes = 
				computeService.createNodesInGroup(this.config.getUUID(), count, template);
			
			System.out.println("Nodes "+nodes.size()+" "+(System.currentTimeMillis()-time));
			time = System.currentTimeMillis();
			for (NodeMetadata node : nodes) {
				// Every public address is both returned to the caller and registered as a Cloud
				// remote; a node with no public address contributes nothing.
				for (String ip : node.getPublicAddresses()) {
					nodeIps.add(ip);
					try {
						lighthouse.addRemoteManually(ip, RemoteGensearchNGS.Type.Cloud, getAccessPoint());
					} catch (UnknownHostException e) {
						Utils.logException(e);
					}
				}
				System.out.println("Node "+node.getHostname()+" "+(System.currentTimeMillis()-time));
				time = System.currentTimeMillis();
			}
			
			context.close();
			return nodeIps;
		} catch (RunNodesException e) {
			Utils.logException(e);
		} catch (RuntimeException e) {
			Utils.logException(e);
		}
		
		context.close();
		return Collections.emptyList();
	}

	/**
	 * An empty list returns at once without opening a context; null means every node whose name
	 * starts with the UUID is destroyed.
	 */
	@Override
	public void stopInstances(final List<String> ips) {
		if (ips != null && ips.size() == 0) {
			return;
		}
		System.out.println("Get compute context");
		ComputeServiceContext context = createComputeContext();
		ComputeService computeService = context.getComputeService();
		System.out.println("Delete nodes");
		try {
			Set< ? extends NodeMetadata> destroyed = computeService.destroyNodesMatching(
					new Predicate<NodeMetadata>() {
						
						@Override
						public boolean apply(NodeMetadata meta) {
							// A node matches when it belongs to this UUID and, unless ips is null,
							// has at least one public address in ips.
							if (meta != null && meta.getName() != null &&
									meta.getName().startsWith(config.getUUID())) {
								if (ips == null) {
									return true;
								}
								Set<String> publicIps = meta.getPublicAddresses();
								for (String ip : ips) {
									if (publicIps.contains(ip)) {
										return true;
									}
								}
							}
							return false;
						}
					}
				);
			
			// Removes the lighthouse remote for every public address of each node actually
			// destroyed.
			for (NodeMetadata meta : destroyed) {
				Set<String> publicIps = meta.getPublicAddresses();
				for (String ip : publicIps) {
					System.out.println("Delete remote "+ip);
					lighthouse.removeRemote(ip);
				}
			}
		} catch (Exception e) {
			Utils.logException(e);
			if (ips != null) {
				for (String ip : ips) {
					lighthouse.removeRemote(ip);
				}

			}
		} finally {
			context.close();
		}
		
	}

	/**
	 * Collects the IPs of all Cloud-type remotes; with none, the list is empty and
	 * stopInstances(List) returns without destroying anything.
	 */
	@Override
	public void stopInstances() {
		List<String> ips = new ArrayList<>();
		for (RemoteGensearchNGS remote : lighthouse.getRemotes()) {
			if (remote.getType() == RemoteGensearchNGS.Type.Cloud) {
				ips.add(remote.getIp());
			}
		}
		stopInstances(ips);
	}
	/**
	 * Passing null destroys every node of this UUID, including ones the lighthouse does not know
	 * about.
	 */
	public void stopAll() {
		stopInstances(null);
	}

	/**
	 * True only when the AWS user, secret and group are all non-empty.
	 */
	@Override
	public boolean isCloudConfigured() {
		boolean configAvailable = !this.config.getAwsUser().isEmpty() &&
				!this.config.getAwsSecret().isEmpty() &&
				!this.config.getAwsGroup().isEmpty();
		return configAvailable;
	}

	/**
	 * Always true; whether credentials exist is reported by isCloudConfigured instead.
	 */
	@Override
	public boolean isCloudAvailable() {
		return true;
	}

}
