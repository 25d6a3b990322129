/*
 * Manual check that loads the Spring bean named WithATick from WithATickObjects.xml in the working
 * directory, casts it to AlgoProvider and asks it for its tags.
 */
package com.peltalor.core.algo;

import com.peltalor.api.AlgoProvider;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;

public class AlgoTest {

	public static void main(String[] args) throws Exception {
		try {
			FileSystemResource resource = new FileSystemResource("WithATickObjects.xml");
			BeanFactory factory = new XmlBeanFactory(resource);
			AlgoProvider algoProvider = (AlgoProvider)factory.getBean("WithATick");
			// The returned tags are discarded. Any failure in loading, casting or this call is
			// printed instead of thrown.
			algoProvider.getAlgoTags();
		} catch (Exception exception) {
			System.out.println("" + exception);
		}
	}
}
