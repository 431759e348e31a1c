/*
 * Tests F3Slic3rMerge end to end by building a fragments tree in a temporary folder, launching the
 * compiled class as a child JVM from that folder, and checking its exit code and the merged
 * resources/profiles/F3Slic3r.ini. The first test expects the base first, CRLF line ends, one
 * section per .ini fragment named after its folder, and no trace of other extensions; the second
 * expects exit code 1 and an untouched earlier output.
 */
package f3;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class F3Slic3rMergeTest{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Path write(String name, String text) throws Exception {
		// Parent folders are created first so nested fragment paths can be written in one call;
		// the path is returned for later delete or read.
		Path p = tmp.getRoot().toPath().resolve(name);
		Files.createDirectories(p.getParent());
		return Files.write(p, text.getBytes(StandardCharsets.UTF_8));
	}

	// Starts the program as its users do: a child java in the fragments folder, beside resources/profiles.
	private int run() throws Exception {
		new File(tmp.getRoot(), "resources/profiles").mkdirs();
		// The classpath is made absolute because the child runs with fragments as its working
		// directory; waitFor yields the child's exit code.
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8",
				"-cp", new File("target/classes").getAbsolutePath(), "f3.F3Slic3rMerge")
				.directory(new File(tmp.getRoot(), "fragments")).inheritIO().start().waitFor();
	}

	@Test
	public void mergesBaseAndEveryIniFragment() throws Exception {
		write("fragments/F3Slic3rBASE.ini", "base = 1\n");
		write("fragments/print/Fast.ini", "speed = 90\n");
		write("fragments/print/Fine.ini", "layer = 0.1\n");
		// The upper-case extension still counts, as the PETGPreset assertion below shows.
		write("fragments/filament/PETG.INI", "temp = 240\n");
		// The two bytes of the e-acute are the 10th and 11th of the file, across a 10-byte read.
		write("fragments/filament/PLA.ini", "n = 12345\u00e9\n");
		write("fragments/filament/notes.txt", "ignored\n");
		assertEquals(0, run());
		String out = new String(Files.readAllBytes(tmp.getRoot().toPath().resolve("resources/profiles/F3Slic3r.ini")), StandardCharsets.UTF_8);
		// Fragments use LF, yet the merged output is expected with CRLF.
		assertTrue(out, out.startsWith("base = 1\r\n"));
		for (String section : new String[] { "[print:Fast]\r\nspeed = 90", "[print:Fine]\r\nlayer = 0.1",
				"[filament:PETGPreset]\r\ntemp = 240", "[filament:PLAPreset]\r\nn = 12345\u00e9" })
			assertTrue(out, out.contains(section));
		assertFalse(out, out.contains("notes") || out.contains("ignored"));
	}

	@Test
	public void missingFolderOrBaseAbortsAndLeavesEarlierOutput() throws Exception {
		Path base = write("fragments/F3Slic3rBASE.ini", "base = 1\n");
		write("fragments/print/Fast.ini", "speed = 90\n");
		Path earlier = write("resources/profiles/F3Slic3r.ini", "earlier\n");
		// No filament folder exists yet, so this run is expected to fail.
		assertEquals(1, run());
		Files.delete(base);
		write("fragments/filament/PLA.ini", "temp = 210\n");
		// The filament folder now exists but the base file is gone, so this run fails too.
		assertEquals(1, run());
		assertArrayEquals("earlier\n".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(earlier));
	}
}
