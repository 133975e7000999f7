// Stand-in for the install toolkit's install controller, written from the director's calls alone. It
// reads a plain text install.mib and installs a product by copying the folder of that name beside it.
package com.mentor.install.toolkit;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JFrame;

public class MSITK_DirectorProxy
{
	// the one controller answers for every interface version
	private static final MSITK_DirectorProxy controller = new MSITK_DirectorProxy();

	// the version of the controller that this stand-in claims to be
	private static final int MAJOR = 3;
	private static final int MINOR = 3;

	private String source = null;
	private String target = null;
	private String vco = null;
	private final List<String> releases = new ArrayList<String>();
	private final List<List<String>> products = new ArrayList<List<String>>();
	private int release = 0;
	private int product = 0;
	private final List<String> installProducts = new ArrayList<String>();
	private boolean installComplete = false;

	public static MSITK_DirectorProxy getInterface()
	{
		return controller;
	}

	public static MSITK_DirectorProxy getInterface26()
	{
		return controller;
	}

	public static MSITK_DirectorProxy getInterface30()
	{
		return controller;
	}

	public static MSITK_DirectorProxy getInterface31()
	{
		return controller;
	}

	public static MSITK_DirectorProxy getInterface33()
	{
		return controller;
	}

	public boolean isVersionSupported(int major, int minor)
	{
		return major < MAJOR || (major == MAJOR && minor <= MINOR);
	}

	/**
	 * starts a set from the media file; installSetParseMIBFile reads it
	 */
	public void createInstallSet(String source)
	{
		createInstallSet(source, null, null, false, false, false);
	}

	/**
	 * starts the set to install; the stand-in has no use for the three options
	 */
	public void createInstallSet(String source, String target, String vco, boolean option1, boolean option2, boolean option3)
	{
		this.source = source;
		this.target = target;
		this.vco = vco;
		installProducts.clear();
		installComplete = false;
	}

	/**
	 * reads the media: "release <name>", "vco <platform>" and "product <name>" lines, '#' starts a comment.
	 * Media that can't be read holds no release.
	 */
	public void installSetParseMIBFile(String mibFile)
	{
		releases.clear();
		products.clear();
		try
		{
			for (String[] entry : readEntries(mibFile))
			{
				if (entry[0].equals("release"))
				{
					releases.add(entry[1]);
					products.add(new ArrayList<String>());
				}
				else if (entry[0].equals("vco"))
					vco = entry[1];
				else if (entry[0].equals("product") && !products.isEmpty())
					products.get(products.size() - 1).add(entry[1]);
			}
		}
		catch (IOException e)
		{
			// no release was read
		}
	}

	public int installSetGetReleaseCount()
	{
		return releases.size();
	}

	public void installSetGetRelease(int index)
	{
		release = index;
	}

	public String installSetGetReleaseName()
	{
		return releases.get(release);
	}

	public int installSetGetProductCountForRelease()
	{
		return products.get(release).size();
	}

	public void installSetGetProduct(int index)
	{
		product = index;
	}

	public String installSetGetProductName()
	{
		return products.get(release).get(product);
	}

	public String installSetGetSource()
	{
		return source;
	}

	public String installSetGetVCO()
	{
		return vco;
	}

	public void installSetAddRelease(String name)
	{
		// products are copied by name; the release only groups them on the media
	}

	public void installSetAddProduct(String name)
	{
		installProducts.add(name);
	}

	public void installSetSkipSBLF(boolean skip)
	{
		// the stand-in installs no such file
	}

	/**
	 * copies each added product; the install is complete when every one was copied
	 */
	public void createAndStartInstall(JFrame parent)
	{
		installComplete = true;
		for (String name : installProducts)
			installComplete &= copyProduct(name);
	}

	/**
	 * installs the products of the parsed media that the batch file names: "target <dir>", then
	 * "product <name>" lines. Unless silent, prints a line a product.
	 */
	public void createAndStartBatchInstall(String batchFile, boolean silent)
	{
		installComplete = false;
		try
		{
			List<String[]> entries = readEntries(batchFile);
			installComplete = true;
			for (String[] entry : entries)
			{
				if (entry[0].equals("target"))
					target = entry[1];
				else if (entry[0].equals("product"))
				{
					boolean copied = isOnMedia(entry[1]) && copyProduct(entry[1]);
					installComplete &= copied;
					if (!silent)
						System.out.println((copied ? "Installed " : "Failed to install ") + entry[1]);
				}
			}
		}
		catch (IOException e)
		{
			if (!silent)
				System.out.println("Cannot read batch file " + batchFile);
		}
	}

	public boolean isInstallComplete()
	{
		return installComplete;
	}

	public boolean isInstallCancelled()
	{
		// the stand-in's install shows no progress window, so nothing can cancel it
		return false;
	}

	private boolean isOnMedia(String name)
	{
		for (List<String> names : products)
		{
			if (names.contains(name))
				return true;
		}
		return false;
	}

	// copies the folder <name> beside the media into <target>/<name>
	private boolean copyProduct(String name)
	{
		Path from = Paths.get(source).toAbsolutePath().resolveSibling(name);
		if (target == null || !Files.isDirectory(from))
			return false;
		Path to = Paths.get(target, name);
		try (Stream<Path> files = Files.walk(from))
		{
			for (Path file : (Iterable<Path>)files::iterator)
			{
				Path copy = to.resolve(from.relativize(file));
				if (Files.isDirectory(file))
					Files.createDirectories(copy);
				else
					Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
			}
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	// the "keyword value" lines of a file, without comments and blank lines
	private static List<String[]> readEntries(String file) throws IOException
	{
		List<String[]> entries = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get(file)))
		{
			String[] entry = line.replaceAll("#.*", "").trim().split("\\s+", 2);
			if (entry.length == 2)
				entries.add(entry);
		}
		return entries;
	}
}
