<?xml version="1.0" encoding="UTF-8"?>
<!-- Read by core.algo.AlgoLoader: turns an algo file (beans, as core/algo/WithATickObjects.xml) into
     the bean file it loads, whose first bean is the "algoDefinition". -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" doctype-public="-//SPRING//DTD BEAN 2.0//EN"
		doctype-system="http://www.springframework.org/dtd/spring-beans-2.0.dtd"/>
	<xsl:template match="@*|node()">
		<xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
	</xsl:template>
	<xsl:template match="/beans/bean[1]/@id">
		<xsl:attribute name="id">algoDefinition</xsl:attribute>
	</xsl:template>
</xsl:stylesheet>
