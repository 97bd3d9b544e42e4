/*
 * Builds throwaway directory trees of empty class-file paths and checks how TestAll turns them
 * into test classes and runs them. Trees supplies the fixtures and captures console output, and
 * both test cases use it. CollectTestsTest checks which paths are kept and what is printed for the
 * rest. MainTest checks the run order, each report and the final allGood line.
 */
package com.ixnelio.test

import java.io.{ByteArrayOutputStream, File}
import java.nio.file.Files
import junit.framework.Assert._
import junit.framework.TestCase

object Trees {
    /** A temporary directory holding an empty file at each path. */
    def tree(paths: String*): File = {
        // Each call makes a new directory, so no two tests share a tree.
        val root = Files.createTempDirectory("tree").toFile
        for(p <- paths) {
            val f = new File(root, p)
            // Parent directories are created first, because createNewFile fails on a deep path
            // whose package folders do not exist yet.
            f.getParentFile.mkdirs()
            f.createNewFile()
        }
        root
    }

    def printed(body: => Unit): String = {
        val out = new ByteArrayOutputStream
        // Only output printed through Console during body goes to the buffer.
        Console.withOut(out)(body)
        out.toString
    }
}

import Trees._

class CollectTestsTest extends TestCase {
    def testFindsTestCasesUnderDottedNames(): Unit = {
        val root = tree("junit/framework/TestCase.class", "com/ixnelio/test/MainTest.class")
        // Each top-level folder starts with an empty name prefix, so "junit" becomes
        // "junit.framework.TestCase".
        val map = root.listFiles().foldLeft(Map[String,Class[_]]())((m, f) => TestAll.collectTests("", f, m))
        assertEquals(Map("junit.framework.TestCase" -> classOf[TestCase], "com.ixnelio.test.MainTest" -> classOf[MainTest]), map)
    }

    def testSkipsNestedMissingAndOtherClasses(): Unit = {
        val root = tree("junit/framework/TestCase$1.class", "junit/framework/Missing.scala",
            "junit/framework/TestSuite.class", "junit/framework/TestCase.class", "junit/framework/TestCase.java")
        var map = Map[String,Class[_]]()
        val out = printed { map = TestAll.collectTests("", new File(root, "junit"), map) }
        assertEquals(Set("junit.framework.TestCase"), map.keySet)
        assertEquals("caught: java.lang.ClassNotFoundException: junit.framework.Missing\n", out)
    }
}

class MainTest extends TestCase {
    // A tree naming MainTest itself would run it without end; JUnit's own TestCase has no tests and fails.
    def testRunsInNameOrderAndReports(): Unit = {
        val root = tree("junit/framework/TestCase.class", "com/ixnelio/test/CollectTestsTest.class")
        val out = printed(TestAll.main(Array(root.getPath)))
        assertTrue(out, out.matches("(?s)\nclass: com.ixnelio.test.CollectTestsTest\n\tresult Successful: true,.*"
            + "\nclass: junit.framework.TestCase\n\tresult Successful: false,[^\n]*"
            + "\n\t\tfailure: warning.*No tests found in junit.framework.TestCase\n\nallGood: false\n"))
        // Once the failing TestCase entry is gone, only CollectTestsTest runs, so the summary
        // turns true.
        new File(root, "junit/framework/TestCase.class").delete()
        assertTrue(printed(TestAll.main(Array(root.getPath))).endsWith("\nallGood: true\n"))
    }
}
