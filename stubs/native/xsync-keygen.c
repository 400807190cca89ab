/* Stand-in for Talsara's native libxsync-keygen (not available): performTest only loads it; nothing in it is called. */
