/*
 * Builds a map from storage names ("sdCard", "externalSdCard", "externalUSB_n", "sdCard_n") to
 * writable root folders. Candidates come from /proc/mounts and /system/etc/vold.fstab, with
 * /mnt/sdcard seeded as the primary. rootPaths holds the candidates and writablePaths the subset
 * judged writable, and only their intersection survives. The survivors are checked on disk and
 * deduplicated by a fingerprint of their contents. When only one root remains, the secondary
 * storage derived from getExternalFilesDirs is added.
 */
package com.pelbetor.unziptoolextrator.file;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;

import com.pelbetor.unziptoolextrator.ALZipAndroid;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

public class StoragePaths {
    /**
     * Collects the writable storage roots, keyed by storage name.
     */
    public static Map getStorageRoots() {
        final Map roots = new HashMap(10);
        final List rootPaths = new ArrayList(10);
        final List writablePaths = new ArrayList(10);

        rootPaths.add("/mnt/sdcard");
        writablePaths.add("/mnt/sdcard");

        // read the mount table
        try {
            final File mounts = new File("/proc/mounts");
            if (mounts.exists()) {
                final Scanner scanner = new Scanner(mounts);
                while (scanner.hasNext()) {
                    final String line = scanner.nextLine();
                    Logger.log("mount", line);

                    // Mount table fields are space-separated: device, mount point, filesystem
                    // type. A vold block device adds its mount point as a candidate, which counts
                    // as writable only when the type is sdcardfs.
                    if (line.startsWith("/dev/block/vold/")) {
                        final String[] lineElements = line.split(" ");
                        final String element = lineElements[1];

                        // don't add the default vold path.
                        // it is our primary external storage.
                        if (!element.equals("/mnt/sdcard")) {
                            rootPaths.add(element);

                            // check if it's writable or not
                            final String fsType = lineElements[2];
                            if (fsType != null && fsType.equalsIgnoreCase("sdcardfs")) {
                                writablePaths.add(element);
                            }
                        }

                        continue;
                    }

                    // A fuse mount counts only when its mount point contains "usb" in any case,
                    // and is then taken as writable.
                    if (line.startsWith("/dev/fuse")) {
                        final String[] lineElements = line.split(" ");
                        final String element = lineElements[1];

                        // Only USB OTG storage is taken from fuse mounts.
                        final String temp = lineElements[1].toLowerCase(Locale.ENGLISH);
                        if (temp.indexOf("usb") != -1) {
                            rootPaths.add(element);
                            writablePaths.add(element);
                        }

                        continue;
                    }

                    // A line whose device starts with a known root means that root is mounted
                    // again elsewhere, and the new mount point replaces it. rootPaths is changed
                    // inside its own for-each loop; the break right after keeps the iterator from
                    // being used again, which would throw ConcurrentModificationException.
                    for (String path : (List<String>) rootPaths) {
                        if (line.startsWith(path)) {
                            final String[] lineElements = line.split(" ");
                            final String element = lineElements[1];

                            // don't add the default mount path
                            // it's already in the list.
                            if (!element.equals("/mnt/sdcard")) {
                                rootPaths.add(element);

                                // check if it's writable or not
                                final String fsType = lineElements[2];
                                if (fsType != null && fsType.equalsIgnoreCase("sdcardfs")) {
                                    writablePaths.add(element);
                                }

                                rootPaths.remove(path);
                                writablePaths.remove(path);
                            }

                            break;
                        } // end if
                    } // end for
                } // end while
                scanner.close();
            } // end if
        } catch (Exception e) {
        }

        try {
            final File voldFile = new File("/system/etc/vold.fstab");
            if (voldFile.exists()) {
                final Scanner scanner = new Scanner(voldFile);
                try {
                while (scanner.hasNext()) {
                    final String temp = scanner.nextLine();
                    Logger.log("mount", temp);

                    // A dev_mount line gives the mount point as its third whitespace-separated
                    // field. Anything after a colon is cut, so "/mnt/x:y" becomes "/mnt/x".
                    // Entries found here are taken as writable.
                    if (temp.startsWith("dev_mount")) {
                        final String[] lineElements = temp.split("\\s+");
                        if (lineElements.length < 3) {
                            continue;
                        }
                        String element = lineElements[2];

                        if (element.contains(":")) {
                            element = element.substring(0, element.indexOf(":"));
                        }

                        if (!element.equals("/mnt/sdcard")) {
                            rootPaths.add(element);
                            writablePaths.add(element);
                        }
                    }
                } // end while
                } finally {
                    scanner.close();
                }
            } // end if
        } catch (Exception e) {
        }

        for (int i = 0; i < rootPaths.size(); i++) {
            // keep only the paths known to be writable
            if (!writablePaths.contains(rootPaths.get(i))) {
                // Removing at i shifts the next element into slot i, so i is decremented to
                // recheck that slot.
                rootPaths.remove(i);
                i--;
            }
        }

        writablePaths.clear();

        // Holds the fingerprints of roots already added. A path whose fingerprint matches one of
        // them is taken as another mount of the same storage and skipped.
        final List<String> pathContents = new ArrayList(10);

        // Save list root paths to map.
        for (String path : (List<String>) rootPaths) {
            final File file = new File(path);
            if (!file.exists() || !file.isDirectory() || !file.canWrite()) continue;

            final File[] files = file.listFiles();
            final StringBuilder sb = new StringBuilder("[");

            if (files != null) {
                // Fingerprint the contents to skip paths that mount the same storage
                for (File innerFile : files) {
                    // Each entry contributes its name hash and length, as in "[123:0, 456:2048,
                    // ]". An empty or unlistable folder gives "[]", so only the first such folder
                    // is kept.
                    sb.append(innerFile.getName().hashCode() + ":" + innerFile.length() + ", ");
                }
            }

            sb.append("]");
            if (!pathContents.contains(sb.toString())) {
                final String tempName = path.toLowerCase();
                // Naming rules: the first root is "sdCard"; a path containing usb or otg gets the
                // lowest free "externalUSB_n"; the first other root gets "externalSdCard"; later
                // ones keep "sdCard_" plus the current map size, e.g. "sdCard_2" when two roots
                // are already stored.
                String addPath = "sdCard_" + roots.size();

                // Put the dynamic key value if it is not duplicated path
                if (roots.size() == 0) {
                    addPath = "sdCard";
                } else if (tempName.indexOf("usb") != -1 || tempName.indexOf("otg") != -1) // When use USB OTG card
                {
                    int index = 0;
                    addPath = "externalUSB_" + index;
                    while (roots.containsKey(addPath)) {
                        index++;
                        addPath = "externalUSB_" + index;
                    }
                } else if (!roots.containsKey("externalSdCard")) {
                    addPath = "externalSdCard";
                }

                pathContents.add(sb.toString());
                roots.put(addPath, file);
            }
        }

        rootPaths.clear();

        // Fallback so the map is never empty: the primary shared storage is stored under "sdCard".
        if (roots.isEmpty()) {
            roots.put("sdCard", Environment.getExternalStorageDirectory());
        }

        // With a single root, whose key is then always "sdCard", the secondary storage found
        // through getExternalFilesDirs is added as "externalSdCard".
        if (roots.size() == 1) {
            final File sdCardPath = findExternalSdCard();

            if (sdCardPath != null && sdCardPath.exists() && sdCardPath.isDirectory()) {
                roots.put("externalSdCard", findSecondaryStorage());
            }
        }

        return roots;
    }

    private static File findExternalSdCard() {
        return findSecondaryStorage();
    }

    /**
     * Finds the secondary storage path using Android APIs.
     *
     * @return the secondary storage path, or null if it cannot be found
     */
    @SuppressLint("NewApi")
    private static File findSecondaryStorage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final File[] externalFilesDirs = ALZipAndroid.getAppContext().getExternalFilesDirs(null);

            if (externalFilesDirs != null && externalFilesDirs.length >= 2) {
                if (externalFilesDirs[1] != null) {
                    final String absolutePath = externalFilesDirs[1].getAbsolutePath();
                    // Cuts the app-specific suffix, so "/storage/X/Android/data/app/files" gives
                    // "/storage/X", and the match ignores case. When the path lacks
                    // "/android/data/", or when running before KitKat, the result is null.
                    final int index = absolutePath.toLowerCase(Locale.ENGLISH).indexOf("/android/data/");
                    if (index != -1) {
                        return new File(absolutePath.substring(0, index));
                    }
                }
            }
        }

        return null;
    }
}
