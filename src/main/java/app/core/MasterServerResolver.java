package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * Holds the address of one of 16 numbered master servers; a single instance is built on first use
 * of the class.
 */
public class MasterServerResolver {
    private static final MasterServerResolver INSTANCE = new MasterServerResolver();
    private int initialIndex = 0;
    private final Set<String> triedAddresses;
    private int index = 0;
    private String address;

    private MasterServerResolver() {
        int clientId = ClientInfo.getInstance().getClientId();
        // A client id of 0 picks a random start; otherwise the id fixes it, e.g. id 37 gives 37 %
        // 16 = 5.
        if (clientId == 0) {
            initialIndex = new Random().nextInt(16);
        } else {
            initialIndex = clientId % 16;
        }
        this.index = initialIndex;
        triedAddresses = new HashSet<>();
        // The first address is resolved here, so getAddress() has a value from the start.
        resolveNextAddress();
    }
    
    public static MasterServerResolver getInstance() {
        return INSTANCE;
    }

    public String getAddress() {
        // The test master setting takes precedence over the resolved address.
        if (CustomSettings.getInstance().isUseTestMaster()) {
            return CustomSettings.getInstance().getTestMasterUrl();
        } else {
            return address;
        }
    }

   /**
    * Resolves the next master server address, cycling through the 16 masters and
    * skipping addresses already tried. The tried addresses are forgotten once the
    * cycle returns to the initial master. If a name cannot be resolved, the
    * unresolved host name is kept.
    */
    public void resolveNextAddress() {
        do {
            // The index is advanced before use, so start index 5 first tries index 6, named
            // "master7".
            this.index = (this.index+1)%16;
            address = "master" + String.valueOf(this.index+1) + ".vendor.example";
            try {
                address =  InetAddress.getByName(address).getHostAddress();
            } catch (UnknownHostException e) {
                Logging.error("resolve master", "could not resolve address");
            // On failure the unresolved name stays in address and is not recorded as tried.
            return;
            }
            // Clearing the tried set on returning to the start ends the loop within 16 steps.
            if (this.index == initialIndex) {
                triedAddresses.clear();
            }
        } while (triedAddresses.contains(address));
        triedAddresses.add(address);
    }
}
