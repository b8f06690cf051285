/*
 * Asks every reachable peer whether it holds a given variant and gathers one BeaconInfo per peer.
 * searchVariant queries lighthouse remotes first, then each remote service of every TFC network,
 * one at a time on the calling thread, and finally notifies the listeners. Each BeaconInfo is
 * appended before its query, so failed peers still appear with their exception. Answers accumulate
 * in beaconAnswers across calls and are read through getResults.
 */
package genetics.apps.framework.data.internal.distributed.utils;

import genetics.apps.framework.data.internal.distributed.DistributedClient;
import genetics.apps.framework.data.internal.distributed.base.DistributedServer;
import genetics.apps.framework.data.internal.distributed.base.popjava.DistributedServerPOPJava;
import genetics.apps.framework.data.internal.distributed.rights.Network;
import genetics.apps.framework.data.internal.distributed.services.variants.VariantDatabase;
import genetics.apps.framework.data.internal.distributed.services.variants.data.BeaconVariant;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.network.RemoteGensearchNGS;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.Config;
import genetics.lib.tools.search.SearchListener;
import genetics.lib.tools.variants.HGVSDNA;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class VariantsBeacon {

    private final DistributedNetworkManager networkManager;
    private final List<BeaconInfo> beaconAnswers = new ArrayList<>();



    public VariantsBeacon(DistributedNetworkManager network) {
        this.networkManager = network;
    }

    /**
     * Listeners receive progress during both passes and searchFinished once both are done.
     */
    public void searchVariant(VariantGensearch variant, List<SearchListener<VariantsBeacon>> listeners) {
        searchLighthouseNetwork(variant, listeners);

        searchTFCNetwork(variant, listeners);

        if(Config.BUILD.isDeveloperBuild()) {
        }

        for(SearchListener<VariantsBeacon> listener : listeners)
            listener.searchFinished(this);

    }

    private void searchTFCNetwork(VariantGensearch variant, List<SearchListener<VariantsBeacon>> listeners) {
        if(!this.networkManager.isTFCEnabled())
            return;
        // remoteIndex only numbers the log lines; progress in this pass is always reported as 0.0.
        int remoteIndex = 0;
        for(Network network : this.networkManager.getNetworks()) {
            if(network.getType() == Network.Type.TFC) {
                System.out.println("Search on network "+network.getName());
                List<DistributedServerPOPJava> servers = this.networkManager.getTFCManager().getRemoteServices(network);
                for(DistributedServerPOPJava server : servers) {
                    System.out.println("Search on remote "+remoteIndex);
                    // TFC answers have no lighthouse remote, so the info carries null.
                    BeaconInfo info = new BeaconInfo(null);
                    this.beaconAnswers.add(info);
                    for(SearchListener<VariantsBeacon> listener : listeners)
                        listener.searchProgress(this, 0.0);

                    // An IOException is printed and stored on the info, and the loop moves on to
                    // the next server.
                    try {
                        queryRemote(variant, info, server);
                    } catch(IOException e) {
                        e.printStackTrace();
                        info.setException(e);

                    }
                    remoteIndex++;
                    for(SearchListener<VariantsBeacon> listener : listeners)
                        listener.searchProgress(this, 0.0);
                }
            }
        }
    }

    private void searchLighthouseNetwork(VariantGensearch variant, List<SearchListener<VariantsBeacon>> listeners) {
        // The pass is skipped only when no lighthouse exists.
        if(this.networkManager.getLighthouse() == null)
            return;
        List<RemoteGensearchNGS> remotes = this.networkManager.getLighthouse().getRemotes();
        int remoteIndex = 0;
        for(RemoteGensearchNGS remote : remotes) {
            BeaconInfo info = new BeaconInfo(remote);
            this.beaconAnswers.add(info);
            for(SearchListener<VariantsBeacon> listener : listeners)
                listener.searchProgress(this, ((double)remoteIndex)/((double)remotes.size()));
            try {
                // Connection failures and query failures both end up as the info's exception.
                DistributedServer server = DistributedClient.connectTo(remote);
                queryRemote(variant, info, server);
            } catch (IOException e) {
                info.setException(e);
            }
            remoteIndex++;
            for(SearchListener<VariantsBeacon> listener : listeners)
                listener.searchProgress(this, ((double)remoteIndex)/((double)remotes.size()));
        }
    }

    private void queryRemote(VariantGensearch variant, BeaconInfo info, DistributedServer server) throws IOException {
        // Contact and institute are recorded even when the remote shares no database;
        // databaseAccess then keeps its default false and the variant list stays empty.
        info.setContact(server.getContact());
        info.setInstitute(server.getInstitute());
        if(server.sharesDatabase()) {
            VariantDatabase db = server.getDatabase();
            if(db != null) {
                Chromosome chr = variant.getChromosome();
                // The query key is species name, genome version, chromosome id, position and the
                // simplified HGVS name, matching the parameters VariantDatabaseImpl takes.
                BeaconVariant[] vars = db.getVariantInstances(chr.getSpecies().getName(),chr.getVersion(),chr.getId(),variant.getPosition(),HGVSDNA.getSimpleVariantName(variant));
                List<BeaconVariant> variants = new ArrayList<>();
                for(BeaconVariant var : vars)
                    variants.add(var);
                info.setVariants(variants);
                info.setDatabaseAccess(true);
            } else {
                info.setDatabaseAccess(false);
            }
        }
    }

    // Fills the answers with randomly generated labs for testing
    private void addFakeLabs(List<BeaconInfo> beaconAnswers) throws UnknownHostException {
        for(int i=0;i<6;i++) {
            BeaconInfo info = new BeaconInfo(new RemoteGensearchNGS(Inet4Address.getByName("203.0.113.1"), 1.2, DistributedNetworkManager.MANUAL_NETWORK));
            info.setContact("info@lab"+(i+1)+".example");
            info.setInstitute("Laboratory "+(i+1));
            List<BeaconVariant> variants = new ArrayList<>();
            Random rand = new Random();
            // Each generated lab gets zero to three entries, each with a count of zero to two and
            // as many types, so the types length always equals the count.
            int vars = rand.nextInt(4);
            for(int loop=0;loop<vars;loop++) {
                BeaconVariant var = new BeaconVariant();
                var.setCount(rand.nextInt(3));
                var.setDatabaseID("asdf"+i);
                VariantGensearch.MarkedType[] types = new VariantGensearch.MarkedType[var.getCount()];
                for(int y=0;y<var.getCount();y++)
                    types[y] = VariantGensearch.MarkedType.fromID(rand.nextInt(7));
                var.setType(types);
                variants.add(var);
            }
            info.setVariants(variants);
            beaconAnswers.add(info);
        }
    }


    public List<BeaconInfo> getResults() {
        // Returns the live list, which keeps growing with each search.
        return this.beaconAnswers;
    }

}
