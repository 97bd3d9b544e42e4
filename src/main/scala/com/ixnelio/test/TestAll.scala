/*
 * Walks a directory tree of class or source files, turns each file path into a dotted class name,
 * keeps those that load as subclasses of JUnit's TestCase, and runs each through JUnitCore. main
 * seeds a TreeMap so classes run in alphabetical name order; collectTests threads that map through
 * its recursion and returns it. Per-class counts, failures and a final overall pass flag are
 * printed.
 */
package com.ixnelio.test

import org.junit.runner._

import java.io.File
import scala.collection.immutable.TreeMap

object TestAll {
    val baseClass = classOf[junit.framework.TestCase]
    val ldr: ClassLoader = baseClass.getClassLoader

    /**
     * Directory names build the package prefix: with base "com.ixnelio" and file "Foo.class" the
     * name is "com.ixnelio.Foo".
     */
    def collectTests(base: String, f: java.io.File, mapin : Map[String,Class[_]]): Map[String,Class[_]] = {
        var map = mapin
        val nm = f.getName
        if(f.isDirectory) {
            var newbase = nm
            if(base.size>0) {
                newbase = base + "." + newbase
            }
            for(di <- f.listFiles()) {
                map = collectTests(newbase,di,map)
            }
        } else {
            // skip nested and synthetic classes
            if(nm.indexOf('$')<0) {
                val suffices = List(".class",".scala",".java")
                for(suffix <- suffices) {
                    if(nm.toLowerCase().endsWith(suffix)) {
                        var className = nm.substring(0,nm.size-suffix.size)
                        if(base.size>0) {
                            className = base + "." + className
                        }
                        // Skips names already found, so Foo.class and Foo.scala in one directory
                        // load Foo only once.
                        if(!map.contains(className)) {
                            try {
                                val c = ldr.loadClass(className)
                                if (baseClass.isAssignableFrom(c)) {
                                    map = map + ((className,c))
                                }
                            } catch {
                                // A source file with no loadable class lands here and is reported,
                                // then skipped; other loading errors are not caught.
                                case x : ClassNotFoundException =>
                                    println("caught: " + x)
                            }
                        }
                    }
                }
            }
        }
        map
    }

    def main(args: Array[String]) : Unit = {
        // Names only resolve if this root is visible to the class loader of TestCase, since the
        // root itself adds no prefix.
        val dir = new File(args(0))
        var map: Map[String,Class[_]] = new TreeMap[String,Class[_]]()
        for(e <- dir.listFiles()) {
            map = collectTests("",e,map)
        }
        var allGood = true
        for((n,ci) <- map) {
            println()
            println("class: " + n)
            val result = JUnitCore.runClasses(ci)
            println("\tresult Successful: " + result.wasSuccessful() 
                + ", IgnoreCount: " + result.getIgnoreCount
                + ", RunCount: " +  result.getRunCount
                + ", FailureCount: " +  result.getFailureCount
                + ", RunTime: " + result.getRunTime)
            // Once any class fails, allGood stays false for the rest of the run.
            allGood = allGood & (result.wasSuccessful() && (result.getFailureCount()<=0))
            val nfail = result.getFailureCount()
            if(nfail>0) {
                val fails = result.getFailures
                for(i <- 0 until nfail) {
                    println("\t\tfailure: " + fails.get(i))
                }
            }
            println()
        }
        println("allGood: " + allGood)
    }
}
