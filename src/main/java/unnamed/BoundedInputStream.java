/*
 * Looks up resource names in a table held in string literals and serves either a standalone
 * resource or a slice of a packed file. BoundedInputStream skips its source to a start offset when
 * it is built, then yields no more than a set number of bytes. openResource returns such a stream
 * for a packed entry, while loadImage reads the slice into a byte array and decodes it. When the
 * table has no entry for a name, both methods fall back to the plain resource path.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class BoundedInputStream extends InputStream {

        /**
         * Number of bytes requested so far; read stops handing out bytes once this reaches limit.
         */
        private int position;
        private int limit;
        private InputStream source;

        /**
         * With limit 10, the eleventh call returns -1 without touching the source.
         */
        public int read() throws IOException {
            if (position<limit) {
                ++position;
                return source.read();
            } else {
                return -1;
            }
        }

        public void close() throws IOException {
            source.close();
        }

        /**
         * Reports the bytes left in the window, not what the source can deliver without blocking.
         */
        public int available() {
            return limit-position;
        }

        /**
         * skip may consume fewer bytes than asked, so the loop repeats until the whole offset is
         * gone; position starts at 0 from that new start.
         */
        public BoundedInputStream(final InputStream source,int offset,int length) throws IOException {
            limit = length;
            this.source = source;
            while (offset>0) {
                offset -= source.skip(offset);
            }
        }
        public static Image loadImage(String nm) {
            try {
                // Optional normalisation: a relative name gets a prefix, backslashes become
                // slashes, and two passes strip marker substrings, the second also dropping the
                // preceding path segment.
                if (nm.length()!=0 && "".length()!=0) {
                    if (nm.charAt(0)!='/') {
                        nm = "" + nm;
                    }
                    nm = nm.replace('\\','/');
                    int i;
                    while ((i=nm.indexOf(""))!=-1) {
                        nm = nm.substring(0,i) + nm.substring(i+2);
                    }
                    while ((i=nm.indexOf(""))!=-1) {
                        // The IOException is caught below and rethrown unchecked.
                        if (i==0) throw new IOException();
                        String head = nm.substring(0,i);
                        nm = head.substring(0,head.lastIndexOf('/')) + nm.substring(i+3);
                    }
                }
                int p=0;
                int l = nm.length();
                // A hit counts only if the char before it is 0 and the char two past its end is 0,
                // so the one char between is the entry code; code 1 means the resource is its own
                // file.
                for (;;) {
                    p = "".indexOf(nm,p+1);
                    if (p==-1) {
                        return Image.createImage(nm);
                    }
                    if ("".charAt(p-1)==0) {
                        p += l;
                        if ("".charAt(p+1)==0) {
                            char ch = "".charAt(p);
                            if (ch==1) {
                                return Image.createImage(nm);
                            }
                            // the entry lies inside a packed file: offset, length and file index come from the table
                            p = 1+("".charAt((ch-2)*3+2))*"".charAt(0);
                            String fn = "".substring(p,"".indexOf(0,p));
                            DataInputStream inp = new DataInputStream(nm.getClass().getResourceAsStream(fn));
                            inp.skipBytes(("".charAt((ch-2)*3)));
                            byte[] data=new byte["".charAt((ch-2)*3+1)];
                            inp.readFully(data);
                            inp.close();
                            return Image.createImage(data,0,data.length);
                        }
                    }
                }
            } catch (Throwable t) {
                // Lets checked exceptions such as IOException escape without a throws clause; the
                // declared return value is never produced.
                throw BoundedInputStream.<RuntimeException>sneakyThrow(t);
            }
        }
        public static InputStream openResource(Class cls,String nm) {
            if (nm.length()!=0 && "".length()!=0) {
                if (nm.charAt(0)!='/') {
                    // For a relative name, prefixes the package path of cls; for example, class
                    // a.b.C with "x.png" gives "a/b/x.png".
                    String cnm=cls.getName();
                    nm = cnm.substring(0,cnm.lastIndexOf('.')+1).replace('.','/')+nm;
                }
                nm = nm.replace('\\','/');
                int i;
                while ((i=nm.indexOf(""))!=-1) {
                    nm = nm.substring(0,i) + nm.substring(i+2);
                }
                while ((i=nm.indexOf(""))!=-1) {
                    // A name that climbs above its root cannot resolve, so null is returned.
                    if (i==0) return null;
                    String head = nm.substring(0,i);
                    nm = head.substring(0,head.lastIndexOf('/')) + nm.substring(i+3);
                }
            }
            int p=0;
            int l = nm.length();
            for (;;) {
                p = "".indexOf(nm,p+1);
                if (p==-1)
                    break;
                if ("".charAt(p-1)==0) {
                    p += l;
                    if ("".charAt(p+1)==0) {
                        char ch = "".charAt(p);
                        if (ch==1) {
                            return cls.getResourceAsStream(nm);
                        }
                        // the entry lies inside a packed file: offset, length and file index come from the table
                        p = 1+("".charAt((ch-2)*3+2))*"".charAt(0);
                        String fn = "".substring(p,"".indexOf(0,p));
                        try {
                            // The caller owns this stream and must close it.
                            return new BoundedInputStream(cls.getResourceAsStream(fn),("".charAt((ch-2)*3)),("".charAt((ch-2)*3+1)));
                        } catch (IOException e) {
                            // If skipping to the offset fails, the name is loaded directly as a
                            // plain resource.
                            break;
                        }
                    }
                }
            }
            return cls.getResourceAsStream(nm);
        }

        /**
         * The cast to T is unchecked, so the thrown object passes through unchanged whatever its
         * type.
         */
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
