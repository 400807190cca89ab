/*
 * Holds seven fixed Group instances, built once in a static initializer from hexadecimal
 * BigInteger literals, and hands them out by bit size through a switch. Each Group receives three
 * BigInteger arguments: the 768, 1024 and 1536-bit groups get a non-null second value, the others
 * get null there, and every group gets 2 as its third value. getElGamalGroup forwards to
 * getStrongGroup, so both return the same instance for a size. The fields are final and never
 * reassigned, so each lookup for a given size yields the same shared object.
 */
package dorlato.util;

import java.math.BigInteger;

/**
 * Predefined prime groups, looked up by bit size.
 */
public final class Precomputed {
  /**
   * Each of these blank static finals must be definitely assigned in the static block below before
   * class initialization completes; dropping an assignment there makes the class fail to compile.
   */
  private static final Group group768;
  private static final Group group1024;
  private static final Group group1536;
  private static final Group group512;
  private static final Group altGroup;
  private static final Group group2048;
  /**
   * Declaration order differs from size order, which has no effect because lookup goes through the
   * switch in getStrongGroup, not through field position.
   */
  private static final Group group4096;

  static {
    // The 768-bit group
    group768 = new Group(new BigInteger(
        "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74"
            + "020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F1437"
            + "4FE1356D6D51C245E485B576625E7EC6F44C42E9A63A3620FFFFFFFFFFFFFFFF",
        16), new BigInteger(
        "7FFFFFFFFFFFFFFFE487ED5110B4611A62633145C06E0E68948127044533E63A"
            + "0105DF531D89CD9128A5043CC71A026EF7CA8CD9E69D218D98158536F92F8A1B"
            + "A7F09AB6B6A8E122F242DABB312F3F637A262174D31D1B107FFFFFFFFFFFFFFF",
        16), new BigInteger("2", 16));

    // The 1024-bit group
    group1024 = new Group(new BigInteger(
        "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74"
            + "020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F1437"
            + "4FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED"
            + "EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE65381FFFFFFFFFFFFFFFF",
        16), new BigInteger(
        "7FFFFFFFFFFFFFFFE487ED5110B4611A62633145C06E0E68948127044533E63A"
            + "0105DF531D89CD9128A5043CC71A026EF7CA8CD9E69D218D98158536F92F8A1B"
            + "A7F09AB6B6A8E122F242DABB312F3F637A262174D31BF6B585FFAE5B7A035BF6"
            + "F71C35FDAD44CFD2D74F9208BE258FF324943328F67329C0FFFFFFFFFFFFFFFF",
        16), new BigInteger("2", 16));

    // The 1536-bit group
    group1536 = new Group(new BigInteger(
        "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74"
            + "020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F1437"
            + "4FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED"
            + "EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF05"
            + "98DA48361C55D39A69163FA8FD24CF5F83655D23DCA3AD961C62F356208552BB"
            + "9ED529077096966D670C354E4ABC9804F1746C08CA237327FFFFFFFFFFFFFFFF",
        16), new BigInteger(
        "7FFFFFFFFFFFFFFFE487ED5110B4611A62633145C06E0E68948127044533E63A"
            + "0105DF531D89CD9128A5043CC71A026EF7CA8CD9E69D218D98158536F92F8A1B"
            + "A7F09AB6B6A8E122F242DABB312F3F637A262174D31BF6B585FFAE5B7A035BF6"
            + "F71C35FDAD44CFD2D74F9208BE258FF324943328F6722D9EE1003E5C50B1DF82"
            + "CC6D241B0E2AE9CD348B1FD47E9267AFC1B2AE91EE51D6CB0E3179AB1042A95D"
            + "CF6A9483B84B4B36B3861AA7255E4C0278BA36046511B993FFFFFFFFFFFFFFFF",
        16), new BigInteger("2", 16));

    // The 512-bit Group
    group512 = new Group(new BigInteger(
        "F52AFF3CE1B1294018118D7C84A70A72D686C40319C807297ACA950CD9969FAB"
            + "D00A509B0246D3083D66A45D419F9C7CBD894B221926BAABA25EC355E92A055F",
        16), null, new BigInteger("2", 16));

    // An alternative 1024-bit group, not returned by getStrongGroup
    altGroup = new Group(new BigInteger(
        "F488FD584E49DBCD20B49DE49107366B336C380D451D0F7C88B31C7C5B2D8EF6"
            + "F3C923C043F0A55B188D8EBB558CB85D38D334FD7C175743A31D186CDE33212C"
            + "B52AFF3CE1B1294018118D7C84A70A72D686C40319C807297ACA950CD9969FAB"
            + "D00A509B0246D3083D66A45D419F9C7CBD894B221926BAABA25EC355E92F78C7",
        16), null, new BigInteger("2", 16));

    // The 2048-bit Group
    group2048 = new Group(new BigInteger(
        "F64257B7087F081772A2BAD6A942F305E8F95311394FB6F16EB94B3820DA01A7"
            + "56A314E98F4055F3D007C6CB43A994ADF74C648649F80C83BD65E917D4A1D350"
            + "F8F5595FDC76524F3D3D8DDBCE99E1579259CDFDB8AE744FC5FC76BC83C54730"
            + "61CE7CC966FF15F9BBFD915EC701AAD35B9E8DA0A5723AD41AF0BF4600582BE5"
            + "F488FD584E49DBCD20B49DE49107366B336C380D451D0F7C88B31C7C5B2D8EF6"
            + "F3C923C043F0A55B188D8EBB558CB85D38D334FD7C175743A31D186CDE33212C"
            + "B52AFF3CE1B1294018118D7C84A70A72D686C40319C807297ACA950CD9969FAB"
            + "D00A509B0246D3083D66A45D419F9C7CBD894B221926BAABA25EC355E9320B3B",
        16), null, new BigInteger("2", 16));

    // The 4096-bit Group
    group4096 = new Group(new BigInteger(
        "FA147252C14DE15A49D4EF092DC0A8FD55ABD7D937042809E2E93E77E2A17A18"
            + "DD46A34337239097F30EC903507D65CF7862A63A622283A12FFE79BA35FF59D8"
            + "1D61DD1E211317FECD38879EF54F7910618DD422F35AED5DEA21E9336B48120A"
            + "2077D4256061DEF6B44F1C63408B3A21938B7953512CCAB37B2956A8C7F8F47B"
            + "085EA6DCA2451256DD4192F2DD5B8F23F0F3EFE43B0A44DDED9684F1A83246A3"
            + "DB4ABE3D45BA4EF803E5DD6B590D841ECA165A8CC8DF7C5444C427A73B2A97CE"
            + "A37D269CADF4C2AC374BC3AD68847F99A617EF6B463A7A367A114392ADE99CFB"
            + "446C3D8249CC5C6A5242F842FB44F93973FB60793BC29E0BDCD4A667F7663FFC"
            + "423B1BDB4F66DCA58F66F9EAC1ED31FB48A1827DF8E0CCB1C703E4F8B3FEB7A3"
            + "1373A67BC10E39C7944826008579FC6F7AAFC5523575D775A440FA14746116F2"
            + "EB67116F04433D11144CA7942A39A1C990CF83C6FF028FA32AAC26DF0B8BBE64"
            + "4AF1A1DCEEBAC80382F6622C5DB6BB13196E86C55B2B5E3AF3B3286B70713A8E"
            + "FF5C15E602A4CEED5956CC155107791A0F25262730A915B2C8D45CCC30E81BD8"
            + "D50F19A880A4C701AA8BBA53BB47C21F6B54B01760ED792195B6058437C803A4"
            + "DDD106698F4C39E0C85D831DBE6A9A99F39F0B4529D4CB2966EE1E7E3DD7134E"
            + "DB909058CB5E9BCD2E2B0FA94E78AC05117FE39E27D499E1B9BD78E18441A0DF",
        16), null, new BigInteger("2", 16));
  }

  /**
   * Returns the same group as {@link #getStrongGroup(int)}.
   * 
   * @param elGamalSize
   *        The group size in bits.
   * @return A group of the requested size or <em>null</em> if the specified size is unknown.
   */
  public static Group getElGamalGroup(int elGamalSize) {
    // Delegates entirely, so adding or removing a size in getStrongGroup changes this method as
    // well, and the null result for an unknown size passes straight through to the caller.
    return getStrongGroup(elGamalSize);
  }

  /**
   * Factory method for imported pre-defined ElGamal groups of cryptographically strong prime numbers.
   * 
   * @param elGamalSize
   *        One of 512, 768, 1024, 1536, 2048, 4096.
   * @return A group of the requested size or <em>null</em> if the specified size is unknown.
   */
  public static Group getStrongGroup(int elGamalSize) {
    // Every branch below, including default, assigns res, which satisfies definite assignment
    // without an initializer here.
    Group res;
    // Matches only exact bit sizes: for example 1024 returns group1024, while 1000 or 2047 fall to
    // default and give null rather than the nearest group; zero and negative sizes also give null.
    switch (elGamalSize) {
      // Each break is needed, because without it execution falls into the next case and overwrites
      // res; with the first break removed, a request for 512 would set group512, fall into the 768
      // case and return group768.
      case 512:
        res = group512;
        break;
      case 768:
        res = group768;
        break;
      case 1024:
        res = group1024;
        break;
      case 1536:
        res = group1536;
        break;
      case 2048:
        res = group2048;
        break;
      case 4096:
        res = group4096;
        break;
      // An unknown size yields null instead of an exception, so callers must check the result
      // before using it.
      default:
        res = null;
    }
    // Returns the shared static instance rather than a new Group, so every caller asking for the
    // same size receives the same object.
    return res;
  }
}
