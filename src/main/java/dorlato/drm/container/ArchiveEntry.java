/*
 * Holds one parsed map line: its index, stream offset and encrypted header length.
 */
package dorlato.drm.container;

class ArchiveEntry {
	int index;
	int offset;
	int length;
}
