/**
*
*           FONT INFO class knows everything about fonts. It has a font name,
*           what kind of font it is (Adobe, TrueType etc.)
*           and where the fonts reside (if disk, then what volume i.e. scsi disk, generic disk, ram etc.)
*
*/
public class FontInfo
{
    public static final int SCSI_DISK_0         = 0;
    public static final int SCSI_DISK_1         = 1;
    public static final int SCSI_DISK_2         = 2;
    public static final int SCSI_DISK_3         = 3;
    public static final int SCSI_DISK_4         = 4;
    public static final int SCSI_DISK_5         = 5;
    public static final int SCSI_DISK_6         = 6;
    public static final int SCSI_DISK_7         = 7;
    public static final int GENERIC_DISK    = 8;
    public static final int RAM                 = 9;
    public static final int ROM                 = 10;
    public static final int UNKNOWN         = 11;

    public static final int COMPOSITE       = 0;
    public static final int ADOBE                   = 1;
    public static final int TRUETYPE            = 2;
    public static final int ARIES               = 3;
    public static final int OTHER               = 4;

    public String name;
    public int type = OTHER;
    public int where = UNKNOWN;

    public FontInfo()
    {
    }

    public FontInfo(String f)
    {
        name = f;
    }

    /**
     * t is the printer's numeric font-format code and is mapped onto the coarse type constants. l
     * is stored as it is given.
     */
    public FontInfo(String f, int t, int l)
    {
        name = f;
        where = l;

        // Case labels are matched by value; 1 here is not the ADOBE constant. Several codes fall
        // through to ADOBE.
        switch (t)
        {
        case 0:
            type = COMPOSITE;
            break;
        case 1:
            // Type 1 PSCript
        case 2:
            // PCL Intellifont
        case 0x4:
            // PCL external
        case 0x5:
            // PCL IF list
        case 0xe:
            // Type 1c PSCript
            type = ADOBE;
            break;
        // 11 is a format code, not the UNKNOWN location constant, even though the two share the
        // number.
        case 11:
            // RFNT emulation
        case 0x2a:
            // Truetype
            type = TRUETYPE;
            break;
        default:
            type = OTHER;
            break;
        }
    }
}
