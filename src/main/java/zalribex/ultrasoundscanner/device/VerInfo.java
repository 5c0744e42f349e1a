/*
 * Serializable holder for a command, its result text and a data map, plus a fixed array of eight
 * revision names.
 */
package zalribex.ultrasoundscanner.device;

import java.io.Serializable;
import java.util.Map;

public class VerInfo implements Serializable {
    public final String[] rev = new String[]{"devicetree-rev", "fsbl-rev", "linux-kernel-rev", "pl-bitstream-rev", "recovery-rev",
            "rootfs-rev", "software-rev", "u-boot-rev"};

    public String cmd;
    public String result;
    public Map<String, Object> data;
}
