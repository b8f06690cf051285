/*
 * Supplies the answers behind a distributed server: identity, hardware and contact details read
 * from the controller, its configuration or the JVM, plus per-caller feature checks.
 * DistributedServerFactory keeps one shared instance and wraps it in the DIRMI or POPJava servers
 * it starts. The share queries take a NetworkCallContext, so the rights manager decides per caller
 * whether the database or the alignment feature is open.
 */
package genetics.apps.framework.data.internal.distributed.base;

import genetics.apps.framework.controller.FrameWorkControllerInterface;
import genetics.apps.framework.data.external.align.gensearch2.nodes.remote.interfaces.RemoteWorkerNodeInterface;
import genetics.apps.framework.data.internal.distributed.NetworkCallContext;
import genetics.apps.framework.data.internal.distributed.rights.NetworkFeature;
import genetics.apps.framework.data.internal.distributed.rights.NetworkRightsManager;
import genetics.apps.framework.data.internal.distributed.services.variants.VariantDatabaseImpl;
import genetics.lib.data.variants.KnownVariants;
import genetics.lib.tools.Utils;
import genetics.lib.tools.generator.GeneratorTools;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * It is important that all the methods here wortk seemlessly over DIRMI and POPJava.
 * THis is ensuered by making sure the interfaces in DistributedServer can be used by both
 */
public class DistributedServerImpl {
    private final String random = new String(GeneratorTools.getRandomDNA(6));
    private final FrameWorkControllerInterface controller;
    private final NetworkRightsManager rightsManager;

    /**
     * The feature that sharesAligner checks; getFeatures exposes it so other code can list it
     * alongside other features.
     */
    private final static NetworkFeature ALIGNMENT_FEATURE = new NetworkFeature("DistAln",
            "Sequence alignment",
            "Allow friends to use your computer to align sequencing data",
            2);

    /**
     * Arrays.asList gives a fixed-size list, so adding or removing elements throws
     * UnsupportedOperationException.
     */
    public static List<NetworkFeature> getFeatures() {
        return Arrays.asList(ALIGNMENT_FEATURE);
    }

    /**
     * Creates a new instance of the server class
     */
    public DistributedServerImpl(FrameWorkControllerInterface controller) {
        this.controller = controller;
        // Holds the singleton rights manager for the share checks; getDatabase fetches the
        // singleton again rather than reading this field.
        rightsManager = NetworkRightsManager.getInstance();
    }

    public String getName() {
        // Same value as getUsername; both come from the controller's user ID.
        return controller.getUserID();
    }

    public int getCPUs() {
        return controller.getConfig().getThreads();
    }

    public VariantDatabaseImpl getDatabase() throws IOException {
        // Each call builds a new database over the controller's current known variants, none
        // while no project is open.
        KnownVariants known = controller.getKnownVariants();
        return new VariantDatabaseImpl(known == null ? Collections.emptyList() : Arrays.asList(known), NetworkRightsManager.getInstance());
    }

    public RemoteWorkerNodeInterface getAligner() throws IOException {
        return null;

    }

    public String getHostName() throws IOException {
        return Utils.getMachineName();
    }

    public String getContact() throws IOException {
        if (controller.getConfig() == null)
            // No configuration available
            return "Test contact";
        return controller.getConfig().getEmail();
    }

    public double getVersion() throws IOException {
        return Double.parseDouble("6.632");
    }

    public int getRAMSize() throws IOException {
        // maxMemory is in bytes, so dividing by 1024*1024 gives mebibytes, e.g. 4294967296 bytes
        // becomes 4096. Without a heap limit maxMemory reports Long.MAX_VALUE, whose quotient
        // exceeds the int range and is truncated by the cast.
        return (int)(Runtime.getRuntime().maxMemory() / (1024 * 1024));
    }

    public String ping(String message) throws IOException {
        return message;
    }

    public String getUsername() throws IOException {
        return controller.getUserID();
    }

    /**
     * Unlike getContact, this reads the configuration without a null check, so a missing
     * configuration raises NullPointerException here and in getUUID.
     */
    public String getInstitute() throws IOException {
        return controller.getConfig().getInstitute();
    }

    public boolean sharesDatabase(NetworkCallContext context) throws IOException {
        // The result depends on the caller context; an invalid context from
        // NetworkCallContext.getInvalid carries no source network for the rights manager to match.
        return rightsManager.canAccessFeature(VariantDatabaseImpl.DATABASE_FEATURE, context);
    }

    public boolean sharesAligner(NetworkCallContext context) throws IOException {
        return rightsManager.canAccessFeature(ALIGNMENT_FEATURE, context);
    }

    public String getUUID() {
        return controller.getConfig().getUUID();
    }
}
